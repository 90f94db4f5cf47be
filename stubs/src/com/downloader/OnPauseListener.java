/*
 * Stand-in for PRDownloader's OnPauseListener (com.downloader, a library not served here). The stand-in has no pause, so it is never told.
 */
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
