/*
 * Stand-in for PRDownloader's DownloadRequestBuilder (com.downloader, a library not served here). Builds the request.
 */
package com.downloader;

public class DownloadRequestBuilder {
    private final DownloadRequest request;

    DownloadRequestBuilder(DownloadRequest request) {
        this.request = request;
    }

    public DownloadRequest build() {
        return request;
    }
}
