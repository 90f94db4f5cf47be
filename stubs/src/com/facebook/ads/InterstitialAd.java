/*
 * Stand-in for Audience Network's InterstitialAd (com.facebook.ads, an ad service that can't be had here).
 * It never loads, so show() shows nothing.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends NoFillAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        setListener(listener);
    }

    public boolean show() {
        return false;
    }
}
