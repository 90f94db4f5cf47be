/*
 * Stand-in for Audience Network's AudienceNetworkAds (com.facebook.ads, an ad service that can't be had here).
 * Nothing runs in a separate ads process.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static boolean isInAdsProcess(Context context) {
        return false;
    }

    public static void initialize(Context context) {
    }
}
