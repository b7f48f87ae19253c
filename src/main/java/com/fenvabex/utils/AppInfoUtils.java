/*
 * Returns the package name from AppHelper's Context, so AppHelper.init must already have run.
 */
package com.fenvabex.utils;

public class AppInfoUtils {
    public static String getAppPackageName() {
        return AppHelper.getContext().getPackageName();
    }
}
