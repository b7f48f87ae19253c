/*
 * Process-wide holder of splash settings: whether the splash ad is enabled, read from meta-data on
 * every call, and the rules last passed to setDefaultSplashRules.
 */
package com.fenvabex.ads.manager;

import com.fenvabex.utils.MetaDataUtils;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    private SplashRulesBean splashRules;

    public static AdManager get() {
        return INSTANCE;
    }

    /**
     * The splash ad is on unless meta-data FENVABEX_SPLASH_AD is "false".
     */
    public boolean isEnableSplashAd() {
        // Absent meta-data yields "", which keeps the splash on; only the exact lowercase text
        // false turns it off.
        return !"false".equals(MetaDataUtils.getStringValue("FENVABEX_SPLASH_AD"));
    }

    public void setDefaultSplashRules(SplashRulesBean bean) {
        splashRules = bean;
    }

    /**
     * Null until setDefaultSplashRules has run.
     */
    public SplashRulesBean getSplashRules() {
        return splashRules;
    }
}
