/*
 * Told after the native interstitial's close button has dismissed its dialog.
 */
package com.fenvabex.liboppoads;

public interface OnInterstitialLisenter {
    void onClose();
}
