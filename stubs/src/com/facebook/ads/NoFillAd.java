/*
 * The Audience Network stand-in's own shared base of its two ad kinds, InterstitialAd and NativeAd
 * (com.facebook.ads, an ad service that can't be had here); Audience Network has no such class.
 * Every load reports onError with NO_FILL on the main thread, and nothing is ever shown.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class NoFillAd implements Ad {
    private AdListener listener;

    void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NoFillAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
