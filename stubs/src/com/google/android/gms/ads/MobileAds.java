/*
 * Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads, the API before version 20; an ad
 * service that can't be had here). Nothing to set up.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
