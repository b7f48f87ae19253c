// Stand-in for the OPPO game-centre SDK's callback (see GameCenterSDK).
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String result);

    void onFailure(String msg, int code);
}
