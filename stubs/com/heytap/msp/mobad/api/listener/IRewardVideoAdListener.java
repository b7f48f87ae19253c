// Stand-in for the OPPO ad SDK's rewarded video listener (see MobAdManager).
package com.heytap.msp.mobad.api.listener;

public interface IRewardVideoAdListener {
    void onAdSuccess();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);

    void onAdClick(long playedMillis);

    void onVideoPlayStart();

    void onVideoPlayError(String msg);

    void onVideoPlayComplete();

    void onVideoPlayClose(long playedMillis);

    void onReward(Object... objects);

    void onLandingPageOpen();

    void onLandingPageClose();
}
