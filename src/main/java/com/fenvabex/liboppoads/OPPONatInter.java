/*
 * showInterstitial starts an SDK native load with this object as its listener. On success, the
 * first ad is laid out in a new container inside a Dialog. The only way out of that dialog is the
 * close button, which dismisses it and then tells the optional listener. showAd is also used by
 * OPPONatFullScreenAd, which relabels the returned button as its skip button.
 */
package com.fenvabex.liboppoads;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvabex.utils.LogUtils;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.List;

/**
 * Native interstitial: loads one native ad and shows it in a dialog over the game; its close
 * reaches the OnInterstitialLisenter.
 */
public class OPPONatInter implements INativeAdvanceLoadListener {
    private final Activity mActivity;
    private final String mPosId;
    /**
     * Optional and settable at any time before the close click; while it is null, the close is not
     * reported.
     */
    private OnInterstitialLisenter mLisenter;

    public OPPONatInter(Activity activity, String posId) {
        mActivity = activity;
        mPosId = posId;
    }

    public void setOnInterstitialLisenter(OnInterstitialLisenter lisenter) {
        mLisenter = lisenter;
    }

    public void showInterstitial() {
        new NativeAdvanceAd(mActivity, mPosId, this).loadAd();
    }

    @Override
    public void onAdSuccess(List<INativeAdvanceData> list) {
        final Dialog dialog = new Dialog(mActivity);
        NativeAdvanceContainer container = new NativeAdvanceContainer(mActivity);
        // Only the first ad in the list is used.
        Button close = showAd(mActivity, container, list.get(0));
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mLisenter != null) mLisenter.onClose();
            }
        });
        // Back presses and outside touches cannot dismiss the dialog, so onClose comes only from
        // the button.
        dialog.setCancelable(false);
        dialog.setContentView(container);
        dialog.show();
    }

    @Override
    public void onAdFailed(int code, String msg) {
        // A failed load is only logged: no dialog appears and the listener is not called.
        LogUtils.E("native inter failed msg = " + msg + ", code = " + code);
    }

    /**
     * Shows the ad's title and description in the container and returns its close button.
     */
    static Button showAd(Activity activity, NativeAdvanceContainer container, INativeAdvanceData data) {
        // Inflated without attaching, so the view is added only once, by the explicit addView
        // below.
        View view = LayoutInflater.from(activity).inflate(R.layout.oppo_native_ad, container, false);
        ((TextView) view.findViewById(R.id.native_title)).setText(data.getTitle());
        ((TextView) view.findViewById(R.id.native_desc)).setText(data.getDesc());
        container.addView(view);
        // Callers set this button's label and click action.
        return view.findViewById(R.id.native_close);
    }
}
