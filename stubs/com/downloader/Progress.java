package com.downloader;

/**
 * PRDownloader's Progress (the library is not served): bytes on disk and the full size, -1 when
 * the server does not tell it.
 */
public class Progress {

    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
