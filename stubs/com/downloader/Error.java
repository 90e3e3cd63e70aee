package com.downloader;

/**
 * PRDownloader's Error (the library is not served): a server error (HTTP status 400 or more) or a
 * connection error (an IOException).
 */
public class Error {

    private final boolean serverError;
    private final boolean connectionError;

    Error(boolean serverError, boolean connectionError) {
        this.serverError = serverError;
        this.connectionError = connectionError;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }
}
