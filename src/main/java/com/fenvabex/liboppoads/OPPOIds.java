/*
 * Static ids that the ad and game code read. Each is read once, when the class is first used, so
 * meta-data changed afterwards, as in tests, is not seen.
 */
package com.fenvabex.liboppoads;

import com.fenvabex.utils.MetaDataUtils;

/**
 * The OPPO ids, each read from the meta-data named OPPO_ and the field's name; "" when absent.
 */
public class OPPOIds {
    public static final String APPID = MetaDataUtils.getStringValue("OPPO_APPID");
    public static final String SDK_SPLASH = MetaDataUtils.getStringValue("OPPO_SDK_SPLASH");
    public static final String SDK_BACK_SPLASH = MetaDataUtils.getStringValue("OPPO_SDK_BACK_SPLASH");
    public static final String NATIVE_SPLASH = MetaDataUtils.getStringValue("OPPO_NATIVE_SPLASH");
    public static final String SUPPLEMENT_VIDEO_NATIVE_INTER =
            MetaDataUtils.getStringValue("OPPO_SUPPLEMENT_VIDEO_NATIVE_INTER");
}
