/*
 * register creates the receiver and subscribes it to connectivity broadcasts. On each broadcast it
 * asks NetworkUtils for the current state instead of reading the intent, then calls the observer.
 * The returned receiver is the one the caller later unregisters.
 */
package com.fenvabex.liboppogame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.fenvabex.utils.NetworkUtils;

/**
 * Tells its observer when the connection is lost or back.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetStateChangeObserver {
        void onDisconnect();

        void onMobileConnect();
    }

    private final NetStateChangeObserver observer;

    private NetworkChangeReceiver(NetStateChangeObserver observer) {
        this.observer = observer;
    }

    public static NetworkChangeReceiver register(Context context, NetStateChangeObserver observer) {
        NetworkChangeReceiver receiver = new NetworkChangeReceiver(observer);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isInternetConnected()) {
            // Any connected network lands here, not only mobile data.
            observer.onMobileConnect();
        } else {
            observer.onDisconnect();
        }
    }
}
