/*
 * Stand-in for PRDownloader's Progress (com.downloader, a library not served here). Bytes written so far and the whole length (0 when the server gives none).
 */
package com.downloader;

public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
