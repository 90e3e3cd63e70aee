package com.downloader;

/**
 * PRDownloader's OnStartOrResumeListener (the library is not served; see PRDownloader).
 */
public interface OnStartOrResumeListener {

    void onStartOrResume();
}
