/*
 * Stand-in for Audience Network's NativeAdListener (com.facebook.ads, an ad service that can't be had here).
 * Callbacks of a native ad.
 */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
