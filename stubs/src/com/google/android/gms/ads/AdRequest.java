/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads, the API before version 20; an ad
 * service that can't be had here). A request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
