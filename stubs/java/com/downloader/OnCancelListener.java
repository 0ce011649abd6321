// Stand-in for the PRDownloader library's OnCancelListener (com.downloader), which no registry here serves.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
