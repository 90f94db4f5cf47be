/*
 * Stand-in for PRDownloader's Error (com.downloader, a library not served here). Tells that a download failed; the cause is in the log.
 */
package com.downloader;

public class Error {
}
