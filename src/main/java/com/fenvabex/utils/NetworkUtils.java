/*
 * Reports whether the active network is connected, using AppHelper's Context.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppHelper.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as disconnected.
        return info != null && info.isConnected();
    }
}
