/*
 * A splash reports its end through one of these: onDismiss after it was shown, onFailed when it
 * could not be shown.
 */
package com.fenvabex.liboppoads;

public interface OnSplashLisenter {
    void onDismiss();

    void onFailed();
}
