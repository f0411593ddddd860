/*
 * Stand-in for Google's ads SDK (com.google.android.gms.ads), which is not rebuilt here. In this
 * stand-in no ad ever loads.
 */
package com.google.android.gms.ads;

/** Callbacks of an ad; each does nothing unless overridden. */
public abstract class AdListener {

    public void onAdClosed() {
        // Nothing by default.
    }

    public void onAdFailedToLoad(int errorCode) {
        // Nothing by default.
    }

    public void onAdLoaded() {
        // Nothing by default.
    }

    public void onAdOpened() {
        // Nothing by default.
    }
}
