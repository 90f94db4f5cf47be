/*
 * Stand-in for Audience Network's AdIconView (com.facebook.ads, an ad service that can't be had here).
 * An empty view in place of the ad icon.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdIconView extends ImageView {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
