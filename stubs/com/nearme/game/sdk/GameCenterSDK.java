// Stand-in for the OPPO game-centre SDK (a sign-in and billing service, not rebuilt here). It
// answers on the main looper: login succeeds with a new token and ssoid unless a test sets
// loginFails; user info echoes the ssoid of a valid token; real-name info answers verifiedInfo;
// the exit window confirms. Pay answers unpaid unless a test sets payCode: 0 notifies the order's
// notify URL and then succeeds, any other code fails with it (1004 is a cancel).
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import java.util.UUID;

public class GameCenterSDK {
    public static final int UNPAID = 1010;
    public static boolean loginFails;
    public static String verifiedInfo = "18";
    public static int payCode = UNPAID;
    public static int leisurePagesOpened;
    private static final GameCenterSDK INSTANCE = new GameCenterSDK();
    private String token;
    private String ssoid;
    private int logins;

    public static void init(String appSecret, Context context) {
        // Only logs in this stub and ignores the app secret and context, where the game-centre
        // SDK's init sets itself up with them.
        Log.i("GameCenterSDK", "init");
    }

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    public void doLogin(Context context, ApiCallback callback) {
        post(() -> {
            if (loginFails) {
                callback.onFailure("login failed", 1003);
                return;
            }
            token = UUID.randomUUID().toString();
            ssoid = String.valueOf(100000 + ++logins);
            callback.onSuccess(tokenAndSsoid());
        });
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        post(() -> {
            if (token == null) callback.onFailure("not logged in", 1002);
            else callback.onSuccess(tokenAndSsoid());
        });
    }

    public void doGetUserInfo(ReqUserInfoParam param, ApiCallback callback) {
        post(() -> {
            if (token == null || !token.equals(param.token)) callback.onFailure("invalid token", 1002);
            else callback.onSuccess("{\"ssoid\":\"" + param.ssoid + "\",\"nickName\":\"player" + param.ssoid + "\"}");
        });
    }

    public void doGetVerifiedInfo(ApiCallback callback) {
        post(() -> callback.onSuccess(verifiedInfo));
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        post(callback::exitGame);
    }

    public void jumpLeisureSubject() {
        Log.i("GameCenterSDK", "casual games page");
        leisurePagesOpened++;
    }

    public void doSinglePay(Context context, PayInfo payInfo, SinglePayCallback callback) {
        if (payCode != 0) {
            post(() -> callback.onFailure("not paid", payCode));
            return;
        }
        String body = "{\"order_no\":\"" + payInfo.getOrder() + "\",\"amount\":" + payInfo.getAmount() + "}";
        HttpUtils.getInstance().post("notify", payInfo.getCallbackUrl(),
                new HttpRequest.ClientBuilder().addBodyParams(body).build(), new StringCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess("paid");
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        callback.onFailure(t.toString(), UNPAID);
                    }
                });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private String tokenAndSsoid() {
        return "{\"token\":\"" + token + "\",\"ssoid\":\"" + ssoid + "\"}";
    }
}
