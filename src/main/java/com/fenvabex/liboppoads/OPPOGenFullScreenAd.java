/*
 * Wraps one SDK splash for the caller's OnSplashLisenter. showSplash checks the id and creates the
 * SDK SplashAd with this object as its listener, and the SDK's callbacks map onto onDismiss or
 * onFailed. A click sets isClicked, and the next showClickAfter, called from the activity's
 * onResume, turns that click into a dismiss.
 */
package com.fenvabex.liboppoads;

import android.app.Activity;

import com.fenvabex.utils.LogUtils;
import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;

/**
 * The SDK's full-screen splash. A dismissed splash ends with onDismiss, a failed one with onFailed.
 */
public class OPPOGenFullScreenAd implements ISplashAdListener {
    private final Activity mActivity;
    private final String mPosId;
    private final OnSplashLisenter mLisenter;
    private boolean isClicked;

    public OPPOGenFullScreenAd(Activity activity, String posId, OnSplashLisenter lisenter) {
        mActivity = activity;
        mPosId = posId;
        mLisenter = lisenter;
    }

    public void showSplash() {
        // An empty or blank id fails at once, without reaching the SDK.
        if (!Validator.idIsValid(mPosId)) {
            LogUtils.W("splash id is empty. please check!");
            mLisenter.onFailed();
            return;
        }
        new SplashAd(mActivity, mPosId, this);
    }

    /**
     * Called from onResume: a clicked splash ends when the player comes back from its page.
     */
    public void showClickAfter() {
        if (isClicked) {
            // Cleared first, so a later resume reports nothing.
            isClicked = false;
            mLisenter.onDismiss();
        }
    }

    @Override
    public void onAdClick() {
        LogUtils.D("splash clicked");
        isClicked = true;
    }

    @Override
    public void onAdDismissed() {
        mLisenter.onDismiss();
    }

    @Override
    public void onAdFailed(int code, String msg) {
        LogUtils.E("splash failed msg = " + msg + ", code = " + code);
        mLisenter.onFailed();
    }
}
