/*
 * Thin wrappers over android.util.Log with the fixed tag Fenvabex, which the tests filter on when
 * they count log lines.
 */
package com.fenvabex.utils;

import android.util.Log;

/**
 * The library's log, all under one tag.
 */
public class LogUtils {
    public static final String TAG = "Fenvabex";

    public static void D(String msg) {
        Log.d(TAG, msg);
    }

    public static void I(String msg) {
        Log.i(TAG, msg);
    }

    public static void W(String msg) {
        Log.w(TAG, msg);
    }

    public static void E(String msg) {
        Log.e(TAG, msg);
    }
}
