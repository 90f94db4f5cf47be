/*
 * Stand-in for Audience Network's InterstitialAdListener (com.facebook.ads, an ad service that can't be had here).
 * Callbacks of an interstitial.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
