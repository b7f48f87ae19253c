// Stand-in for the OPPO ad SDK's init listener (see MobAdManager).
package com.heytap.msp.mobad.api.listener;

public interface IInitListener {
    void onSuccess();

    void onFailed(String msg);
}
