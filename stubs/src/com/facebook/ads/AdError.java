/*
 * Stand-in for Audience Network's AdError (com.facebook.ads, an ad service that can't be had here).
 * The error every load reports.
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
