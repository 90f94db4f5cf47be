/*
 * Stand-in for PRDownloader's OnStartOrResumeListener (com.downloader, a library not served here). Told when a download starts.
 */
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
