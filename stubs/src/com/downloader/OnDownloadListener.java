/*
 * Stand-in for PRDownloader's OnDownloadListener (com.downloader, a library not served here). Told how a download ended.
 */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
