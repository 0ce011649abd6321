// Stand-in for the PRDownloader library's DownloadRequest (com.downloader): downloads the URL into
// dirPath/fileName on a background thread and reports progress and the end on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    // Progress is reported at most this often, and once at the end.
    private static final long PROGRESS_INTERVAL_NANOS = 100_000_000L;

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

    // This stand-in has no pause: the listener is never called.
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    // This stand-in has no cancel: the listener is never called.
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    public int start(final OnDownloadListener listener) {
        int id = NEXT_ID.getAndIncrement();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(listener);
            }
        }, "PRDownloader-" + id).start();
        return id;
    }

    private void download(final OnDownloadListener listener) {
        File dir = new File(dirPath);
        File target = new File(dir, fileName);
        HttpURLConnection connection = null;
        try {
            dir.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect and read timeouts are fixed at 20 seconds here, while the library's
            // builder lets callers set both.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new java.io.IOException("HTTP " + code + " for " + url);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (onStartOrResumeListener != null) {
                        onStartOrResumeListener.onStartOrResume();
                    }
                }
            });
            final long total = connection.getContentLengthLong();
            long current = 0;
            long lastReport = System.nanoTime();
            // Each start writes the target from byte zero and truncates any earlier file, while
            // the library can keep a partial download and resume it from where it stopped.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    long now = System.nanoTime();
                    if (now - lastReport >= PROGRESS_INTERVAL_NANOS) {
                        lastReport = now;
                        reportProgress(current, total);
                    }
                }
            }
            reportProgress(current, total);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadComplete();
                }
            });
        } catch (final Exception e) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new Error(e.getMessage()));
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Reported only when the size is known: callers divide by totalBytes.
    private void reportProgress(long current, long total) {
        if (total <= 0 || onProgressListener == null) {
            return;
        }
        final Progress progress = new Progress(current, total);
        post(new Runnable() {
            @Override
            public void run() {
                onProgressListener.onProgress(progress);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
