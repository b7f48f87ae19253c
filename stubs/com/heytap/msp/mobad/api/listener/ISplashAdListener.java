// Stand-in for the OPPO ad SDK's splash listener (see MobAdManager).
package com.heytap.msp.mobad.api.listener;

public interface ISplashAdListener {
    void onAdClick();

    void onAdDismissed();

    void onAdFailed(int code, String msg);
}
