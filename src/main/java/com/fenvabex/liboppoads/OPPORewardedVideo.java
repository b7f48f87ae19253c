/*
 * Wraps a rewarded video ad from the mobile ad SDK so the game can preload, show and reload it,
 * reporting play start, reward, click and close to native code through WJUtils.sendMessageToCpp.
 * Loading starts in the constructor. A failed load hands off to the retry machinery inherited from
 * AbstractRetryableAd, and a successful load cancels that retry and raises isAdReady. After a
 * finished play, onVideoCompleteClose reloads the video and shows a supplementary native
 * interstitial, which exists only once setOnInterstitialLisenter has run with a valid supplement
 * id.
 */
package com.fenvabex.liboppoads;

import android.app.Activity;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.IGameRewardedAd;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

public class OPPORewardedVideo extends AbstractRetryableAd implements IGameRewardedAd, IRewardVideoAdListener {

    /**
     * Shared load parameters with a 5000 ms fetch timeout, reused by every load request.
     */
    private static final RewardVideoAdParams AD_PARAM =
            new RewardVideoAdParams.Builder().setFetchTimeout(5000L).build();

    private Activity mActivity;
    private RewardVideoAd mVideo;
    private OnInterstitialLisenter mLisenter;
    /**
     * Set when playback starts and cleared by onVideoCompleteClose, so the close handling runs at
     * most once per started play.
     */
    public boolean isVideoPlay = false;
    private OPPONatInter supplementInter;
    /**
     * Cleared before each load request and set only by onAdSuccess, so it reflects the latest
     * load.
     */
    private boolean isAdReady;

    public OPPORewardedVideo(Activity activity, String adId) {
        // With an invalid id, mActivity and mVideo stay null, so the null checks in the load, show
        // and destroy methods turn them into no-ops.
        if (!Validator.idIsValid(adId)) {
            LogUtils.W("id is empty. please check!");
            return;
        }
        mActivity = activity;
        mVideo = new RewardVideoAd(mActivity, adId, this);
        doCacheCheck();
    }

    public void setOnInterstitialLisenter(OnInterstitialLisenter lisenter) {
        mLisenter = lisenter;
        // The supplement interstitial reports through the same listener the caller passes in.
        if (Validator.idIsValid(OPPOIds.SUPPLEMENT_VIDEO_NATIVE_INTER)) {
            supplementInter = new OPPONatInter(mActivity, OPPOIds.SUPPLEMENT_VIDEO_NATIVE_INTER);
            supplementInter.setOnInterstitialLisenter(mLisenter);
        } else {
            LogUtils.W("rewarded video supplement inter id is empty.");
        }
    }

    @Override
    public void doCacheCheck() {
        // A retry that is still running and under its limit already owns the next load, so this
        // request is dropped; otherwise any pending retry is cancelled before loading directly.
        if (isRetryTaskRunning() && !isReachMaxRetryTime()) {
            return;
        }
        cancelRetry();
        if (mVideo != null) {
            isAdReady = false;
            mVideo.loadAd(AD_PARAM);
        }
    }

    @Override
    public void showRewardedAd() {
        // Readiness is asked of the SDK here, not read from isAdReady; when the video is not
        // ready, the call only starts a reload and nothing is shown.
        if (mVideo != null && mVideo.isReady()) {
            mVideo.showAd();
            LogUtils.D("video shown");
        } else {
            LogUtils.D("video reload");
            retryLoad();
        }
    }

    @Override
    public boolean isRewardedAdReady() {
        return isAdReady;
    }

    @Override
    public void destroyRewardedAd() {
        if (mVideo != null) mVideo.destroyAd();
    }

    @Override
    protected void onExecute() {
        LogUtils.D("reload.");
        retryLoad();
    }

    /**
     * Unlike doCacheCheck, this loads without checking or cancelling the retry state.
     */
    private void retryLoad() {
        if (mVideo != null) {
            isAdReady = false;
            mVideo.loadAd(AD_PARAM);
        }
    }

    @Override
    public void onAdSuccess() {
        LogUtils.D(" rewarded video cache success ");
        cancelRetry();
        isAdReady = true;
    }

    @Override
    public void onAdFailed(String msg) {
        LogUtils.D("onAdFailed:"+msg);
        // Both failure callbacks start the inherited retry, and onAdSuccess cancels it.
        startRetry();
    }

    @Override
    public void onAdFailed(int code, String msg) {
        LogUtils.E("rewarded video cache failed msg = " + msg + ", code = " + code);
        startRetry();
    }

    @Override
    public void onAdClick(long l) {
        WJUtils.sendMessageToCpp(122, "3");
    }

    @Override
    public void onVideoPlayStart() {
        isVideoPlay = true;
        WJUtils.sendMessageToCpp(54, "3");
    }

    @Override
    public void onVideoPlayError(String msg) { }

    @Override
    public void onVideoPlayComplete() { }

    @Override
    public void onVideoPlayClose(long l) {
        LogUtils.D("onVideoPlayClose");
    }

    @Override
    public void onReward(Object... objects) {
        WJUtils.sendMessageToCpp(53, "3");
    }

    @Override
    public void onLandingPageOpen() { }

    @Override
    public void onLandingPageClose() { }

    public void onVideoCompleteClose() {
        if (!isVideoPlay) return;
        isVideoPlay = false;
        LogUtils.D("onVideoCompleteClose");
        WJUtils.sendMessageToCpp(55, "3");
        // Preloads the next video before the supplement interstitial is shown.
        doCacheCheck();
        if (supplementInter != null) {
            supplementInter.showInterstitial();
        } else {
            LogUtils.D("supplement inter id is empty.");
        }
    }
}
