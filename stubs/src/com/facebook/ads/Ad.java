/*
 * Stand-in for Audience Network's Ad (com.facebook.ads, an ad service that can't be had here).
 * Every ad it serves answers "no fill".
 */
package com.facebook.ads;

public interface Ad {
}
