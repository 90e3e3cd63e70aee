package com.downloader;

/**
 * PRDownloader's Status (the library is not served). UNKNOWN is any id that is not queued,
 * running or paused.
 */
public enum Status {
    QUEUED,
    RUNNING,
    PAUSED,
    COMPLETED,
    CANCELLED,
    UNKNOWN
}
