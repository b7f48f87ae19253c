/*
 * The constructor checks the id and starts a native load with this object as its listener.
 * onAdSuccess lays the ad out through OPPONatInter.showAd, makes its close button the skip button
 * and starts the countdown on the main looper. Every exit goes through end(), which acts only once
 * and cancels any pending tick.
 */
package com.fenvabex.liboppoads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.fenvabex.utils.LogUtils;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.List;

/**
 * Native splash: one native ad in the container with a skip button that counts down skipTime
 * seconds. It ends once, with onDismiss after the countdown or a skip, or with onFailed.
 */
public class OPPONatFullScreenAd implements INativeAdvanceLoadListener {
    private final Activity mActivity;
    private final NativeAdvanceContainer mContainer;
    private final OnSplashLisenter mLisenter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mLeft;
    private Button mSkip;
    /**
     * Guards end(), so the listener hears a single result even if a skip click and the last tick
     * both arrive.
     */
    private boolean isEnded;

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            // With skipTime 3 the button reads 3, 2 and 1 at 0, 1 and 2 seconds, and the splash
            // ends at 3 seconds; skipTime 0 ends it as soon as the ad shows.
            if (mLeft <= 0) {
                end(true);
                return;
            }
            // The label shows the seconds left before mLeft is decremented.
            mSkip.setText("跳过 " + mLeft);
            mLeft--;
            mHandler.postDelayed(this, 1000);
        }
    };

    public OPPONatFullScreenAd(Activity activity, NativeAdvanceContainer container, long skipTime, String posId,
                               OnSplashLisenter lisenter) {
        mActivity = activity;
        mContainer = container;
        mLeft = skipTime;
        mLisenter = lisenter;
        if (!Validator.idIsValid(posId)) {
            LogUtils.W("native splash id is empty. please check!");
            // This runs inside the constructor, so onFailed reaches the listener before the caller
            // even holds the object.
            end(false);
            return;
        }
        new NativeAdvanceAd(activity, posId, this).loadAd();
    }

    @Override
    public void onAdSuccess(List<INativeAdvanceData> list) {
        // mSkip must be set before countdown.run(), which writes to it.
        mSkip = OPPONatInter.showAd(mActivity, mContainer, list.get(0));
        mSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end(true);
            }
        });
        countdown.run();
    }

    @Override
    public void onAdFailed(int code, String msg) {
        LogUtils.E("native splash failed msg = " + msg + ", code = " + code);
        end(false);
    }

    private void end(boolean shown) {
        if (isEnded) return;
        isEnded = true;
        // Removing the pending tick stops the countdown when a skip click ends the splash early.
        mHandler.removeCallbacks(countdown);
        if (shown) {
            mLisenter.onDismiss();
        } else {
            mLisenter.onFailed();
        }
    }
}
