package com.downloader;

/**
 * PRDownloader's OnPauseListener (the library is not served; see PRDownloader).
 */
public interface OnPauseListener {

    void onPause();
}
