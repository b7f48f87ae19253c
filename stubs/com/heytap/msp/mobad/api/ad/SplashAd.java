// Stand-in for the OPPO ad SDK's splash (see MobAdManager): shown for SHOW_TIME, then dismissed,
// unless it was clicked.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;

public class SplashAd {
    public static final long SHOW_TIME = 3000;
    private boolean clicked;

    public SplashAd(Activity activity, String posId, ISplashAdListener listener) {
        MobAdManager.load(posId, () -> {
            MobAdManager.showAdView(activity, "Splash ad " + posId, v -> {
                clicked = true;
                listener.onAdClick();
            });
            MobAdManager.post(() -> {
                if (!clicked) listener.onAdDismissed();
            }, SHOW_TIME);
        }, listener::onAdFailed);
    }
}
