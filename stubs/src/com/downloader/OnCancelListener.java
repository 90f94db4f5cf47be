/*
 * Stand-in for PRDownloader's OnCancelListener (com.downloader, a library not served here). The stand-in has no cancel, so it is never told.
 */
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
