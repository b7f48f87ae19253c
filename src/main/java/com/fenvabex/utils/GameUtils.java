/*
 * Launches the game activity whose class name comes from meta-data; setClassName resolves that
 * name inside this app's package.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.content.Intent;

public class GameUtils {
    /**
     * Starts the game activity named by meta-data FENVABEX_APP_ACTIVITY.
     */
    public static void startAppActivity(Activity activity) {
        String name = MetaDataUtils.getStringValue("FENVABEX_APP_ACTIVITY");
        LogUtils.D("start app activity " + name);
        activity.startActivity(new Intent().setClassName(activity, name));
    }
}
