// Stand-in for the OPPO ad SDK's rewarded video parameters (see MobAdManager).
package com.heytap.msp.mobad.api.params;

public class RewardVideoAdParams {
    public static class Builder {
        /**
         * The timeout is ignored in this stub, while the SDK's builder keeps it as the limit on
         * fetching the ad.
         */
        public Builder setFetchTimeout(long millis) {
            return this;
        }

        public RewardVideoAdParams build() {
            return new RewardVideoAdParams();
        }
    }
}
