/*
 * Stand-in for Audience Network's AdChoicesView (com.facebook.ads, an ad service that can't be had here).
 * An empty view in place of the ad choices icon.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
