// Stand-in for the OPPO ad SDK's native ad (see MobAdManager): a load answers one ad.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;

import java.util.Collections;

public class NativeAdvanceAd {
    private final String posId;
    private final INativeAdvanceLoadListener listener;

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        MobAdManager.load(posId, () -> listener.onAdSuccess(Collections.singletonList(new INativeAdvanceData() {
            @Override
            public String getTitle() {
                return "Native ad " + posId;
            }

            @Override
            public String getDesc() {
                return "Ad of position " + posId;
            }
        })), listener::onAdFailed);
    }
}
