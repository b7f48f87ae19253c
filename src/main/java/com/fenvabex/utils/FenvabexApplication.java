/*
 * super.onCreate() runs first, then AppHelper.init, before any activity or utility of the app
 * runs.
 */
package com.fenvabex.utils;

import android.app.Application;

/**
 * Declared in the manifest, so the utilities get the application Context at app start.
 */
public class FenvabexApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppHelper.init(this);
    }
}
