/*
 * Stand-in for PRDownloader's PRDownloader (com.downloader, a library not served here). Entry point: a download of a URL into dirPath/fileName.
 */
package com.downloader;

public class PRDownloader {
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(new DownloadRequest(url, dirPath, fileName));
    }
}
