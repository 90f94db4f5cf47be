/*
 * Stand-in for Audience Network's AdListener (com.facebook.ads, an ad service that can't be had here).
 * The callbacks every ad listener has.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
