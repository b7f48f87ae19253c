// Stand-in for the OPPO ad SDK's init parameters (see MobAdManager).
package com.heytap.msp.mobad.api;

public class InitParams {
    public static class Builder {
        public InitParams build() {
            return new InitParams();
        }
    }
}
