/*
 * Wraps the game-center SDK in one process-wide instance. The constructor initializes the SDK once
 * with the appSecret metadata value. Each public method makes one SDK call and turns its
 * ApiCallback into a listener call, a log line or a dialog. The two login variants differ only in
 * failure handling: one forwards the error to a listener, the other opens a blocking dialog that
 * can retry. getUserInfos chains two SDK calls, first fetching token and ssoid and then the user
 * info. mContext is reset by every getInstance call and must be an Activity when exitGame runs.
 */
package com.fenvabex.liboppogame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvabex.utils.AppHelper;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJUtils;

/**
 * Wraps the game-center SDK calls: login, real-name check, user info and exit. There is one
 * instance per process, holding the Context of the latest getInstance call.
 */
public class OPPOGameCenter {

    private Context mContext;

    private static OPPOGameCenter gameCenter = null;

    private OPPOGameCenter(Context context) {
        this.mContext = context;
        // Runs only when the first instance is built, so the SDK is initialized once per process
        // with the appSecret value read from metadata.
        GameCenterSDK.init(MetaDataUtils.getStringValue("appSecret"), context);
    }

    /**
     * Once an instance exists, later calls return it with their Context, so a recreated Activity
     * replaces the old one for the login dialog and for the Activity cast in exitGame.
     */
    public static OPPOGameCenter getInstance(Context context) {
        if (gameCenter == null) {
            synchronized (OPPOGameCenter.class) {
                gameCenter = new OPPOGameCenter(context);
            }
        }
        gameCenter.mContext = context;
        return gameCenter;
    }

    /**
     * Shared by login(LoginLisenter) and getUserInfos; onSuccess receives the SDK's result string
     * unchanged.
     */
    public interface LoginLisenter {
        void onSuccess(String result);

        void onFailure(String resultMsg, int resultCode);
    }

    /**
     * onSuccess receives the verified-info result parsed as an int, and a result that does not
     * parse arrives at onFailure with code -1.
     */
    public interface VerifiedLisenter {
        void onSuccess(int result);

        void onFailure(String resultMsg, int resultCode);
    }

    /**
     * Reports the login outcome to the caller instead of showing a dialog; on failure the SDK
     * message and code pass through as received.
     */
    public void login(final LoginLisenter lisenter) {
        LogUtils.D("start login");
        GameCenterSDK.getInstance().doLogin(mContext, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                lisenter.onSuccess(result);
            }

            @Override
            public void onFailure(String msg, int code) {
                LogUtils.D("login failed:" + msg + "code:" + code);
                lisenter.onFailure(msg, code);
            }
        });
    }

    public void getVerifiedInfo(final VerifiedLisenter lisenter) {
        GameCenterSDK.getInstance().doGetVerifiedInfo(new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                // The try also covers the listener's own onSuccess, so an exception thrown there
                // reaches onFailure with code -1, just as a result such as "abc" does through
                // NumberFormatException.
                try {
                    lisenter.onSuccess(Integer.parseInt(result));
                } catch (Exception e) {
                    e.printStackTrace();
                    lisenter.onFailure(e.toString(), -1);
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                lisenter.onFailure(msg, code);
            }
        });
    }

    public void exitGame() {
        // The cast fails if the last getInstance call passed a Context that is not an Activity.
        GameCenterSDK.getInstance().onExit((Activity) mContext, new GameExitCallback() {
            @Override
            public void exitGame() {
                // Code 16 with an empty payload goes to WJUtils.sendMessageToCpp before
                // AppHelper.exitApp, while the app is still running.
                WJUtils.sendMessageToCpp(16, "");
				AppHelper.exitApp();
            }
        });
    }

    /**
     * Second step of getUserInfos: requests the user info with the token and ssoid from the first
     * step and forwards the outcome to the same listener.
     */
    private void getUserInfoOppo(final String token, final String ssoid, final LoginLisenter lisenter) {
        GameCenterSDK.getInstance().doGetUserInfo(new ReqUserInfoParam(token, ssoid), new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                lisenter.onSuccess(result);
            }

            @Override
            public void onFailure(String msg, int code) {
                lisenter.onFailure(msg, code);
            }
        });
    }

    public void getUserInfos(final LoginLisenter lisenter) {
        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The reply must hold both token and ssoid strings; if either is missing,
                    // getString throws and the catch only prints the trace, so the listener gets
                    // no call.
                    JSONObject json = new JSONObject(result);
                    String token = json.getString("token");
                    String ssoid = json.getString("ssoid");
                    getUserInfoOppo(token, ssoid, lisenter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                // A failure of the first step reaches the listener directly and getUserInfoOppo is
                // never called.
                lisenter.onFailure(msg, code);
            }
        });
    }

    /**
     * Login variant used at activity start: success is only logged, while failure opens a
     * non-cancelable dialog offering to exit or to log in again.
     */
    public void login() {
        LogUtils.D("start login");
        GameCenterSDK.getInstance().doLogin(mContext, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.D("login success:" + result);
            }

            @Override
            public void onFailure(String msg, int code) {
                LogUtils.D("login failed:" + msg + "code:" + code);
                new AlertDialog.Builder(mContext)
                        .setTitle("登录")
                        .setMessage("请登录后再进行游戏哦")
                        .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
								AppHelper.exitApp();
                            }
                        })
                        .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Starts a new login, so each failure brings up a fresh dialog
                                // until a login succeeds or the player exits.
                                login();
                            }
                        }).setCancelable(false).show();
            }
        });
    }
}
