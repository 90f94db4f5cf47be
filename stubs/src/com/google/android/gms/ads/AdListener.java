/*
 * Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads, the API before version 20; an ad
 * service that can't be had here). Callbacks of an ad; each does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
