/*
 * Stand-in for PRDownloader's OnProgressListener (com.downloader, a library not served here). Told the bytes written so far.
 */
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
