package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for PRDownloader (not served): HTTP downloads to dirPath/fileName with main-thread
 * callbacks, progress, pause, resume by Range from the bytes on disk, cancel and status by id.
 */
public class PRDownloader {

    /**
     * An unbounded cached pool starts each queued request at once, unlike PRDownloader, whose
     * fixed-size pool makes extra requests wait.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
    static Handler mainHandler;

    /**
     * The context is ignored here, unlike PRDownloader, which uses it for its download database.
     */
    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
        requests = new ConcurrentHashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static Status getStatus(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        return request != null ? request.getStatus() : Status.UNKNOWN;
    }

    public static void pause(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) {
            request.pause();
        }
    }

    public static void resume(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null && request.getStatus() == Status.PAUSED) {
            request.setQueued();
            executor.execute(request::run);
        }
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    public static void cancelAll() {
        for (DownloadRequest request : new ArrayList<>(requests.values())) {
            request.cancel();
        }
    }

    static void enqueue(DownloadRequest request) {
        requests.put(request.getDownloadId(), request);
        request.setQueued();
        executor.execute(request::run);
    }

    /**
     * A finished, failed or cancelled request leaves the table, so its id reads UNKNOWN.
     */
    static void finish(DownloadRequest request) {
        requests.remove(request.getDownloadId(), request);
    }
}
