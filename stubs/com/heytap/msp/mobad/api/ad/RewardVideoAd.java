// Stand-in for the OPPO ad SDK's rewarded video (see MobAdManager): a show plays for PLAY_TIME
// over the activity, where a tap is a click, then rewards and closes.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

public class RewardVideoAd {
    public static final long PLAY_TIME = 15000;
    private final Activity activity;
    private final String posId;
    private final IRewardVideoAdListener listener;
    private boolean ready;

    public RewardVideoAd(Activity activity, String posId, IRewardVideoAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        MobAdManager.load(posId, () -> {
            ready = true;
            listener.onAdSuccess();
        }, listener::onAdFailed);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        long start = SystemClock.uptimeMillis();
        View view = MobAdManager.showAdView(activity, "Rewarded video " + posId,
                v -> listener.onAdClick(SystemClock.uptimeMillis() - start));
        listener.onVideoPlayStart();
        MobAdManager.post(() -> {
            ((ViewGroup) view.getParent()).removeView(view);
            listener.onReward();
            listener.onVideoPlayComplete();
            listener.onVideoPlayClose(PLAY_TIME);
        }, PLAY_TIME);
    }

    public void destroyAd() {
        ready = false;
    }
}
