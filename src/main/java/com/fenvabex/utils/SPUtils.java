/*
 * Every call opens the preferences file fenvabex in private mode through AppHelper's Context, so
 * nothing works before init. Writes use apply(), which updates memory at once and saves to disk in
 * the background.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's one preferences file.
 */
public class SPUtils {
    private static final SPUtils INSTANCE = new SPUtils();

    public static SPUtils getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return AppHelper.getContext().getSharedPreferences("fenvabex", Context.MODE_PRIVATE);
    }

    public void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public void put(String key, Set<String> value) {
        sp().edit().putStringSet(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public Set<String> getStringSet(String key) {
        // A missing key returns a new empty HashSet rather than null.
        return sp().getStringSet(key, new HashSet<String>());
    }
}
