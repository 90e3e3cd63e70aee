package com.downloader;

/**
 * PRDownloader's OnCancelListener (the library is not served; see PRDownloader).
 */
public interface OnCancelListener {

    void onCancel();
}
