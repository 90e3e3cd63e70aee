package com.downloader;

/**
 * PRDownloader's OnProgressListener (the library is not served; see PRDownloader).
 */
public interface OnProgressListener {

    void onProgress(Progress progress);
}
