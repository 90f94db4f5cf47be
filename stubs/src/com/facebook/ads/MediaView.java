/*
 * Stand-in for Audience Network's MediaView (com.facebook.ads, an ad service that can't be had here).
 * An empty view in place of the ad media.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
