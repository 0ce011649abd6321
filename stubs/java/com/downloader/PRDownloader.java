// Stand-in for the PRDownloader library's entry point (com.downloader), which no registry here serves.
package com.downloader;

/**
 * This stub lacks PRDownloader's initialize, pause, resume and cancel.
 */
public final class PRDownloader {

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
