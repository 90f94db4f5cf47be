/*
 * Stand-in for PRDownloader's DownloadRequest (com.downloader, a library not served here). start() downloads the URL into dirPath/fileName on a background thread and
 * reports start, progress and the end on the main thread.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    /**
     * This stub drops the pause and cancel listeners, so they are never called. PRDownloader keeps
     * them and calls them when a download is paused or cancelled.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    public int start(final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (onStartOrResumeListener != null) {
                            onStartOrResumeListener.onStartOrResume();
                        }
                    }
                });
                try {
                    download();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadComplete();
                        }
                    });
                } catch (Exception e) {
                    Log.e("PRDownloader", "download of " + url + " failed", e);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new Error());
                        }
                    });
                }
            }
        }).start();
        return NEXT_ID.getAndIncrement();
    }

    private void download() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(true);
        if (connection.getResponseCode() / 100 != 2) {
            throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        final long total = Math.max(connection.getContentLengthLong(), 0);
        new File(dirPath).mkdirs();
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(new File(dirPath, fileName))) {
            byte[] buffer = new byte[64 * 1024];
            long written = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                final Progress progress = new Progress(written, total);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (onProgressListener != null) {
                            onProgressListener.onProgress(progress);
                        }
                    }
                });
            }
        } finally {
            connection.disconnect();
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
