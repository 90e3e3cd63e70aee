/*
 * Holds one transfer's URL, folder, file name and listeners; start hands it to
 * PRDownloader.enqueue, and run, which acts only while the status is QUEUED, sets RUNNING, fetches
 * the URL with a Range header when the .temp already holds bytes, appends to it and renames it
 * once the body ends without falling short of the announced length. Status is the only link to
 * pause and cancel: the read loop stops once it leaves RUNNING, and every listener call is posted
 * to PRDownloader.mainHandler. Completion, failure and cancel each call PRDownloader.finish.
 */
package com.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * PRDownloader's DownloadRequest (the library is not served; see PRDownloader). The data goes to
 * fileName + ".temp" and is renamed to fileName when complete.
 */
public class DownloadRequest {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int downloadId;
    private volatile Status status = Status.UNKNOWN;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    DownloadRequest(DownloadRequestBuilder builder) {
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
        downloadId = (url + File.separator + dirPath + File.separator + fileName).hashCode();
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        if (!PRDownloader.config.isDatabaseEnabled()) {
            tempFile().delete();
        }
        PRDownloader.enqueue(this);
        return downloadId;
    }

    int getDownloadId() {
        return downloadId;
    }

    Status getStatus() {
        return status;
    }

    void setQueued() {
        status = Status.QUEUED;
    }

    void pause() {
        Status previous = status;
        if (previous == Status.RUNNING || previous == Status.QUEUED) {
            status = Status.PAUSED;
            // A queued request has no transfer running that would report the pause itself.
            if (previous == Status.QUEUED) {
                deliverPause();
            }
        }
    }

    void cancel() {
        if (status == Status.COMPLETED || status == Status.CANCELLED) {
            return;
        }
        status = Status.CANCELLED;
        PRDownloader.finish(this);
        tempFile().delete();
        PRDownloader.mainHandler.post(() -> {
            if (onCancelListener != null) {
                onCancelListener.onCancel();
            }
        });
    }

    /**
     * One transfer at a time: a resume waits here until the paused transfer has stopped.
     */
    synchronized void run() {
        if (status != Status.QUEUED) {
            return;
        }
        status = Status.RUNNING;
        PRDownloader.mainHandler.post(() -> {
            if (status != Status.CANCELLED && onStartOrResumeListener != null) {
                onStartOrResumeListener.onStartOrResume();
            }
        });
        File temp = tempFile();
        HttpURLConnection connection = null;
        try {
            long downloaded = temp.length();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (downloaded > 0) {
                connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }
            int responseCode = connection.getResponseCode();
            if (responseCode >= 400) {
                fail(new Error(true, false));
                return;
            }
            // A server that ignores the Range header sends the whole file again.
            if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                downloaded = 0;
            }
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : downloaded + length;
            new File(dirPath).mkdirs();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp, downloaded > 0)) {
                byte[] buffer = new byte[8192];
                int read;
                while (status == Status.RUNNING && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloaded += read;
                    deliverProgress(new Progress(downloaded, total));
                }
            }
            // A body cut short of the announced length is a connection error; the .temp stays
            // for a resume by Range.
            if (status == Status.RUNNING && total >= 0 && downloaded < total) {
                throw new IOException("connection closed at " + downloaded + " of " + total + " bytes");
            }
            if (status == Status.RUNNING) {
                temp.renameTo(new File(dirPath, fileName));
                status = Status.COMPLETED;
                PRDownloader.finish(this);
                PRDownloader.mainHandler.post(() -> {
                    if (onDownloadListener != null) {
                        onDownloadListener.onDownloadComplete();
                    }
                });
            }
        } catch (IOException e) {
            if (status == Status.RUNNING) {
                fail(new Error(false, true));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (status == Status.PAUSED) {
                deliverPause();
            } else if (status == Status.CANCELLED) {
                temp.delete();
            }
        }
    }

    private File tempFile() {
        return new File(dirPath, fileName + ".temp");
    }

    private void fail(final Error error) {
        status = Status.UNKNOWN;
        PRDownloader.finish(this);
        PRDownloader.mainHandler.post(() -> {
            if (onDownloadListener != null) {
                onDownloadListener.onError(error);
            }
        });
    }

    private void deliverProgress(final Progress progress) {
        PRDownloader.mainHandler.post(() -> {
            if (status != Status.CANCELLED && onProgressListener != null) {
                onProgressListener.onProgress(progress);
            }
        });
    }

    private void deliverPause() {
        PRDownloader.mainHandler.post(() -> {
            if (onPauseListener != null) {
                onPauseListener.onPause();
            }
        });
    }
}
