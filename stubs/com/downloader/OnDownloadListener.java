package com.downloader;

/**
 * PRDownloader's OnDownloadListener (the library is not served; see PRDownloader).
 */
public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
