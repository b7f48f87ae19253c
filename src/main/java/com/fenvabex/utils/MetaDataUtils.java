/*
 * Each call reads one application meta-data entry through the PackageManager, using AppHelper's
 * Context.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataUtils {
    /**
     * The application meta-data value as text; numbers and booleans come back from the Bundle as
     * Integer or Boolean. "" when absent.
     */
    public static String getStringValue(String key) {
        try {
            Context context = AppHelper.getContext();
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // String.valueOf turns an Integer 5 into "5" and a Boolean true into "true". A missing
            // key or a missing Bundle gives "", as does an unknown package below.
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
