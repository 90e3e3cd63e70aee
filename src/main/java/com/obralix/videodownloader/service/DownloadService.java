/*
 * Runs video downloads as an IntentService along two paths. Ordinary files go through
 * PRDownloader, and the numeric id it returns is kept as the kind of a DownloadItemRelation stored
 * under the item's download id. Items from restricted sources are instead fetched chunk by chunk
 * and appended to one output file, with a .dat file in the cache directory counting the finished
 * chunks. The static helpers send action intents that onHandleIntent dispatches to start, cancel,
 * pause, resume or cancel-all routines, most of which look up stored relations on RxJava io
 * threads. Item state changes are pushed to the UI as local broadcasts carrying the DownloadItem
 * and shown in a notification whose id is the download id plus 1000, while one notification
 * builder and the fields savePath, saveDirectory, downloadId and lastProgressUpdate are shared by
 * all downloads.
 */
package com.obralix.videodownloader.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;
import com.obralix.videodownloader.BaseApplication;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.data.models.DownloadItemRelation;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.main.MainActivity;
import com.obralix.videodownloader.util.MediaUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadService extends IntentService {
    private static final String TAG = DownloadService.class.getSimpleName();
    /**
     * Directory and full path chosen by the latest startPrDownload call; updateProgress reads
     * saveDirectory, and the chunked path overwrites savePath when it reports a file complete.
     */
    private String saveDirectory;
    private String savePath;
    /**
     * The manager and the single builder are set up in onCreate and used by every download; each
     * caller sets title, text and progress on the builder before showDownloadNotification posts
     * it, so any value not set again is carried over from the previous post.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Time in milliseconds of the last published progress event; there is one value for the whole
     * service, so the 500 ms throttle in updateProgress covers all PRDownloader downloads
     * together.
     */
    private long lastProgressUpdate;
    /**
     * Id returned by the most recent startPrDownload call (0 when the file name was rejected); the
     * error and cancel handlers reset it to 0.
     */
    int downloadId;
    /**
     * Ids of chunked downloads the user cancelled; their fetch loop stops before its next chunk.
     */
    private static final Set<Long> cancelledChunkDownloads = Collections.synchronizedSet(new HashSet<>());

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * Sends a start request for downloadItem; the item travels as an extra under extra_app_info,
     * which onHandleIntent reads back for every action whether or not one was put.
     */
    public static void startDownload(Context context, DownloadItem downloadItem) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.obralix.videodownloader:action_download");
        intent.putExtra("extra_app_info", downloadItem);
        context.startService(intent);
    }

    /**
     * Like the other static helpers this only sets an action string; onHandleIntent matches these
     * exact strings, so a change on one side has to be made on the other too.
     */
    public static void pauseAllDownloads(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.obralix.videodownloader:action_pause_all");
        context.startService(intent);
    }

    /**
     * The item is needed so requestCancel can look up its stored relation by download id.
     */
    public static void cancelDownload(Context context, DownloadItem downloadItem) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.obralix.videodownloader:action_cancel");
        intent.putExtra("extra_app_info", downloadItem);
        context.startService(intent);
    }

    public static void resumeAllDownloads(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.obralix.videodownloader:action_resume_all");
        context.startService(intent);
    }

    /**
     * Uses the action handled by resumeAllQueued, which, unlike the one sent by
     * resumeAllDownloads, deletes relations of missing, user-paused or running items instead of
     * resuming them.
     */
    public static void startAllDownloads(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.obralix.videodownloader:action_resume_all_start");
        context.startService(intent);
    }

    public static void cancelAllDownloads(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.obralix.videodownloader:action_cancel_all");
        context.startService(intent);
    }

    /**
     * Notification ids are the download id plus 1000, the same offset showDownloadNotification and
     * dismissNotification use; for example download id 7 is shown as notification 1007. An item
     * without a download id is ignored.
     */
    public static void cancelNotification(Context context, DownloadItem downloadItem) {
        if (downloadItem.getDownloadId() != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(downloadItem.getDownloadId().intValue() + 1000);
        }
    }

    /**
     * Removes every notification this app has posted, not only download ones.
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Fetches the notification manager, makes the shared builder and, on API 26 and later,
     * registers its channel before any intent is handled.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder targets the channel downloading_notification, which
        // createNotificationChannel registers; on API 26 and later a notification on an
        // unregistered channel is not shown.
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "downloading_notification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    /**
     * IntentService calls this on its worker thread one intent at a time; most branches only
     * subscribe RxJava work on other schedulers, so they return before that work ends and the next
     * intent can be handled.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            final DownloadItem downloadItem = intent.getParcelableExtra("extra_app_info");
            assert action != null;
            switch (action) {
                case "com.obralix.videodownloader:action_download":
                    // Restricted sources take the chunked path in prepareDownload and the rest go
                    // through PRDownloader; the chunk flag on the item records which path was
                    // chosen.
                    boolean restrictedSource = MediaUtils.isRestrictedSource(downloadItem);
                    downloadItem.setChunk(restrictedSource);
                    if (restrictedSource) {
                        prepareDownload(downloadItem);
                    } else {
                        startDownloadTask(downloadItem, false);
                    }
                    break;
                case "com.obralix.videodownloader:action_cancel":
                    if (downloadItem != null) {
                        requestCancel(downloadItem);
                    }
                    break;
                case "com.obralix.videodownloader:action_pause_all":
                    pauseRunningDownloads();
                    break;
                case "com.obralix.videodownloader:action_cancel_all":
                    cancelAllTasks();
                    break;
                case "com.obralix.videodownloader:action_resume_all":
                    resumeAllPaused();
                    break;
                case "com.obralix.videodownloader:action_resume_all_start":
                    resumeAllQueued();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts, resumes or pauses a PRDownloader download depending on the item's stored relation,
     * whose kind holds the PRDownloader id. With shouldResume false the item is first broadcast
     * with status 7. A PAUSED download is resumed, a RUNNING one is paused unless shouldResume is
     * true, and any other status starts a new download whose id replaces the relation's kind. The
     * lookup's error handler acts only on a NullPointerException, where it either stores the item
     * with status 8 or starts it and saves a new relation.
     */
    private void startDownloadTask(final DownloadItem downloadItem, final boolean shouldResume) {
        Log.e("download", downloadItem.getDownloadId() + "");
        if (!shouldResume) {
            downloadItem.setStatus(7);
            sendDownloadUpdate(downloadItem);
        }
        BaseApplication.getInstance().addDisposable(DataManager.getInstance()
                .getRepository()
                .fetchMapId(downloadItem.getDownloadId())
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(relation -> {
                    final Status status = PRDownloader.getStatus(relation.getKind());
                    statusToString(status);
                    switch (status) {
                        case PAUSED:
                            downloadItem.setStatus(0);
                            sendDownloadUpdate(downloadItem);
                            PRDownloader.resume(relation.getKind());
                            break;
                        case RUNNING:
                            // A fresh start request on a running download pauses it, so repeating
                            // the request toggles it; resume callers pass true and leave it
                            // running.
                            if (!shouldResume) {
                                PRDownloader.pause(relation.getKind());
                                downloadItem.setIdDownload(relation.getKind());

                                Log.e("DOWNLOADSERVICE", "3333333333");
                            }
                            break;
                        default:
                            // For every other status the old PRDownloader id is replaced: a new
                            // download starts and its id is written into the existing relation,
                            // which becomes 0 if startPrDownload rejected the file name.
                            downloadItem.setStatus(0);
                            sendDownloadUpdate(downloadItem);
                            //Start download
                            downloadId = startPrDownload(downloadItem);
                            relation.setKind(downloadId);
                            DataManager.getInstance().getRepository().updateMapId(relation).subscribe();
                            Log.e("DOWNLOADSERVICE", "11111111111");
                            break;
                    }
                }, throwable -> {
                    // Only a NullPointerException is handled, and the code then proceeds as if the
                    // item had no stored relation; other errors are dropped without a log.
                    if (throwable instanceof NullPointerException) {
                        // At 10 or more incomplete downloads the item is saved with status 8
                        // instead of being started, for nextQueuedDownload to pick up later; with
                        // 10 incomplete the next request waits, with 9 it starts at once.
                        if (DataManager.getInstance().getRepository().countIncompleteDownloads() >= 10L) {
                            downloadItem.setStatus(8);
                            DataManager.getInstance()
                                    .getRepository()
                                    .insertDownload(downloadItem)
                                    .subscribe(md -> onRecordSaved(md), e1 -> logSaveError(e1));
                        } else {
                            // The new PRDownloader id goes into a fresh relation tied to the
                            // item's download id, which fetchMapId later finds when the item is
                            // paused, resumed or cancelled.
                            downloadId = startPrDownload(downloadItem);
                            DownloadItemRelation relation = new DownloadItemRelation(downloadId);
                            relation.setDownloadId(downloadItem.getDownloadId());
                            relation.setDownloadItem(downloadItem);
                            DataManager.getInstance()
                                    .getRepository()
                                    .saveMapId(relation)
                                    .subscribe(md -> onItemSaved(md), e1 -> logInsertError(e1));
                        }
                    }
                }));
    }

    /**
     * Success callbacks for repository writes do nothing; only the matching error callbacks log
     * the message.
     */
    private static void onRecordSaved(Boolean md) throws Exception {

    }

    private static void logSaveError(Throwable e1) throws Exception {
        Log.e("DOWNLOADSERVICE", e1.getMessage());
    }

    private static void onItemSaved(Boolean md) throws Exception {

    }

    private static void logInsertError(Throwable e1) throws Exception {
        Log.e("DOWNLOADSERVICE", e1.getMessage());
    }

    /**
     * Stores the badge value and then tells receivers to redraw; the download callbacks pass 1
     * when a download starts and 2 when it pauses, stops, fails or finishes.
     */
    public synchronized void updateBadgeCount(int badgeCount) {
        DataManager.getInstance().getDataStore().updateBadgerDownload(badgeCount);
        broadcastBadgeUpdate();
    }

    /**
     * Starts one PRDownloader download and returns its id, or 0 if the file name would land
     * outside the chosen directory. The callbacks registered here drive every later state change
     * of the item on this path.
     */
    private synchronized int startPrDownload(final DownloadItem downloadItem) {
        String fullPath = DataManager
                .getInstance()
                .getDataStore()
                .getLocation() + "/" + downloadItem.getFileName();
        // path and location hold the saved path and directory from an earlier run. When
        // path is empty or already equals the default full path, the current save directory is
        // used; otherwise the earlier location is reused.
        if (TextUtils.isEmpty(downloadItem.getPath()) || fullPath.equalsIgnoreCase(downloadItem.getPath())) {
            savePath = fullPath;
            saveDirectory = DataManager.getInstance().getDataStore().getLocation();
        } else {
            savePath = downloadItem.getPath();
            saveDirectory = downloadItem.getLocation();
        }
        // A rejected name gives the item status 5, which is saved and broadcast, and no download
        // is started.
        if (!isWithinDirectory(saveDirectory, downloadItem.getFileName())) {
            Log.e(TAG, "file name points outside of the save directory");
            downloadItem.setStatus(5);
            DataManager.getInstance().getRepository().updateDownload(downloadItem).subscribe();
            sendDownloadUpdate(downloadItem);
            return 0;
        }
        // The listeners keep this download's own path and directory; the fields change with the
        // next call, which waits for this one to set them up.
        final String savePath = this.savePath;
        final String saveDirectory = this.saveDirectory;
        OnCancelListener onCancelListener = () -> markAsStopped(downloadItem);
        // remove any previous file at the target path
        String targetPath = saveDirectory + "/" + downloadItem.getFileName();
        File vid = new File(targetPath);
        if (vid.exists()) {
            vid.delete();
        }
        // Each listener closes over downloadItem and the local path copies, so callbacks change
        // the item object passed in; the returned id is PRDownloader's own and differs from the
        // item's download id.
        return PRDownloader.download(downloadItem.getDownloadUrl(), saveDirectory, downloadItem.getFileName())
                .build()
                .setOnStartOrResumeListener(() -> markAsStarted(downloadItem))
                .setOnPauseListener(() -> markAsPaused(downloadItem))
                .setOnCancelListener(onCancelListener)
                .setOnProgressListener(progress -> updateProgress(downloadItem, progress))
                .start(new OnDownloadListener() {
                    // Reading the duration of the saved file is the only check that the download
                    // gave a playable video; a value of 0 or less sends it to the failure branch
                    // with status 5, progress 0, the server error text and no media scan.
                    @Override
                    public void onDownloadComplete() {
                        Log.e(TAG, "onDownloadComplete");
                        long videoDurationMs = MediaUtils.getVideoDurationMs(getApplicationContext(), new File(savePath));
                        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                        notificationBuilder.setContentTitle(downloadItem.getFileName());
                        if (videoDurationMs <= 0L) {
                            notificationBuilder.setContentText(getString(R.string.msg_server_error));
                            notificationBuilder.setTicker(downloadItem.getFileName() + getString(R.string.msg_download_failed));

                            downloadItem.setPath(savePath);
                            downloadItem.setLocation(saveDirectory);
                            downloadItem.setStatus(5);
                            downloadItem.setProgress(0);
                            notificationBuilder.setProgress(0, 0, false);
                            showDownloadNotification(downloadItem);
                            DataManager.getInstance().getRepository().updateDownload(downloadItem).subscribe();

                            sendDownloadUpdate(downloadItem);
                        } else {
                            notificationBuilder.setContentText(getString(R.string.msg_download_complete));
                            notificationBuilder.setTicker(downloadItem.getFileName() + getString(R.string.msg_download_complete));

                            // Path and directory are stored on the item so a later start can reuse
                            // them through the path check at the top of startPrDownload.
                            downloadItem.setPath(savePath);
                            downloadItem.setLocation(saveDirectory);
                            downloadItem.setStatus(3);
                            downloadItem.setComplete(true);
                            downloadItem.setProgress(100);
                            notificationBuilder.setProgress(0, 0, false);
                            showDownloadNotification(downloadItem);
                            DataManager.getInstance().getRepository().updateDownload(downloadItem).subscribe();

                            sendDownloadUpdate(downloadItem);
                            // Asks the media scanner to index the new file so other apps' media
                            // queries can find it.
                            sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(downloadItem.getPath()))));
                            // The relation is removed only here on success; the failure branch
                            // keeps it, so a later start finds it and, since the download is
                            // neither paused nor running, takes the default branch and starts
                            // again.
                            DataManager.getInstance().getRepository().deleteMapId(downloadItem.getDownloadId()).subscribe();
                            // A finished download frees a slot, so the first item with status 8 is
                            // started on this callback's thread.
                            DownloadItem queuedDownload = nextQueuedDownload();
                            if (queuedDownload != null) {
                                startDownloadTask(queuedDownload, false);
                            }
                        }
                        updateBadgeCount(2);
                    }

                    // Only connection and server errors change the status; for any other error the
                    // item keeps its status but is still saved, broadcast and shown as failed at
                    // its last progress.
                    @Override
                    public void onError(com.downloader.Error error) {
                        Log.e("onError", error.toString());
                        if (error.isConnectionError()) {
                            notificationBuilder.setContentText(getString(R.string.msg_network_error));
                            downloadItem.setStatus(4);
                        } else if (error.isServerError()) {
                            notificationBuilder.setContentText(getString(R.string.msg_server_error));
                            downloadItem.setStatus(5);
                        }
                        // Resets the shared field, which holds the most recent id and not
                        // necessarily this download's.
                        downloadId = 0;
                        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                        notificationBuilder.setContentTitle(downloadItem.getFileName());
                        notificationBuilder.setTicker(downloadItem.getFileName() + getString(R.string.msg_download_failed));
                        notificationBuilder.setProgress(100, (int) downloadItem.getProgress(), false);
                        showDownloadNotification(downloadItem);
                        DataManager.getInstance().getRepository().updateDownload(downloadItem).subscribe();
                        sendDownloadUpdate(downloadItem);
                        updateBadgeCount(2);
                    }
                });

    }

    /**
     * Runs from PRDownloader's cancel listener. The stored copy of the item replaces the passed
     * one when it exists, so fields saved after the download started are kept; then status 6 is
     * set, progress reset and the thumbnail, which holds the progress text during a download,
     * cleared.
     */
    private void markAsStopped(DownloadItem downloadItem) {
        downloadId = 0;
        DownloadItem dbItem = DataManager.getInstance().getRepository().findDownloadById(downloadItem.getDownloadId());
        if (dbItem != null) {
            downloadItem = dbItem;
        }
        // Cancel
        downloadItem.setStatus(6);
        downloadItem.setProgress(0);
        downloadItem.setThumbnail("");
        DataManager.getInstance().getRepository().updateDownload(downloadItem).subscribe();
        sendDownloadUpdate(downloadItem);
        updateBadgeCount(2);
    }

    /**
     * Runs on start and on every resume; status 1 and badge value 1 mark the item as running.
     */
    private void markAsStarted(DownloadItem downloadItem) {
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(downloadItem.getFileName())
                .setContentText(getString(R.string.msg_init_download))
                .setProgress(100, 0, true)
                .setTicker(getString(R.string.msg_srat_download) + downloadItem.getFileName());
        showDownloadNotification(downloadItem);
        // noAutoResume is false while running and true after a pause; resumeQueuedList relies on
        // it to skip paused items.
        downloadItem.setNoAutoResume(false);
        downloadItem.setStatus(1);
        DataManager.getInstance().getRepository().updateDownload(downloadItem).subscribe();
        sendDownloadUpdate(downloadItem);
        updateBadgeCount(1);
    }

    /**
     * A pause shows the last recorded progress in the notification and sets status 2 with
     * noAutoResume true, which makes resumeQueuedList delete this item's relation instead of
     * restarting it.
     */
    private void markAsPaused(DownloadItem downloadItem) {
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(downloadItem.getFileName());
        notificationBuilder.setContentText(getString(R.string.msg_download_paused));
        notificationBuilder.setTicker(downloadItem.getFileName() + getString(R.string.msg_download_paused));
        notificationBuilder.setProgress(100, (int) downloadItem.getProgress(), false);
        showDownloadNotification(downloadItem);
        downloadItem.setStatus(2);
        downloadItem.setNoAutoResume(true);
        DataManager.getInstance().getRepository().updateDownload(downloadItem).subscribe();
        sendDownloadUpdate(downloadItem);
        updateBadgeCount(2);
    }

    /**
     * Publishes progress at most once per 500 ms and drops the calls in between. The first call
     * only records the time, since the difference is then 0, so the first publish happens once 500
     * ms have passed.
     */
    private void updateProgress(final DownloadItem downloadItem, final Progress progress) {
        if (lastProgressUpdate == 0) {
            lastProgressUpdate = System.currentTimeMillis();
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastProgressUpdate > 500L) {
            // Percent of bytes received: 2,500,000 of 10,000,000 bytes gives 25.
            long progressPercent = (progress.currentBytes * 100) / progress.totalBytes;
            downloadItem.setStatus(1);
            downloadItem.setProgress(progressPercent);
            downloadItem.setSize(progress.totalBytes);
            String progressDisplayLine = MediaUtils.formatProgress(progress.currentBytes, progress.totalBytes);
            // The thumbnail field carries the formatted progress text the UI shows; markAsStopped
            // clears it.
            downloadItem.setThumbnail(progressDisplayLine);
            downloadItem.setLocation(saveDirectory);
            sendDownloadUpdate(downloadItem);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setContentTitle(downloadItem.getFileName());
            notificationBuilder.setContentText(progressDisplayLine);
            notificationBuilder.setProgress(100, (int) progressPercent, false);
            showDownloadNotification(downloadItem);
            // Progress is saved through insertDownload on io threads, off the callback's thread; a
            // failed save is only logged.
            DataManager.getInstance()
                    .getRepository()
                    .insertDownload(downloadItem)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(aBoolean -> onStatusSaved(aBoolean), e -> logProgressError(e));
            // Updated only after a publish, so the 500 ms window counts from the last published
            // event.
            lastProgressUpdate = currentTime;
        }
    }

    private static void onStatusSaved(Boolean aBoolean) throws Exception {

    }

    private static void logProgressError(Throwable e) throws Exception {
        Log.e("DOWNLOADSERVICE", e.getMessage());
    }

    /**
     * Runs a chunked download: checks both target paths, makes sure the save directory exists,
     * decides from the .dat and output files whether to resume, report the file done or start
     * fresh, and then runs downloadChunks on a new thread.
     */
    private void prepareDownload(final DownloadItem downloadItem) {
        downloadItem.setChunk(true);
        // Clears a cancel mark left from an earlier run of the same id, which would otherwise stop
        // this run before its first chunk.
        cancelledChunkDownloads.remove(downloadItem.getDownloadId());
        // Both the output file in the save location and the .dat file, named after the item's name
        // in the cache directory, must resolve inside their directories; if either fails the item
        // gets status 5 and nothing is written.
        if (!isWithinDirectory(DataManager.getInstance().getDataStore().getLocation(), downloadItem.getFileName())
                || !isWithinDirectory(getCacheDir().getPath(), downloadItem.getName() + ".dat")) {
            Log.e("chunkTest", "file name points outside of the target directory");
            downloadItem.setStatus(5);
            sendDownloadUpdate(downloadItem);
            return;
        }
        try {
            long completedChunks = 0;
            File saveDir = new File(DataManager.getInstance().getDataStore().getLocation());
            // If directory doesn't exist create it
            if (saveDir.exists() || saveDir.mkdir() || saveDir.createNewFile()) {
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(downloadItem.getFileName())
                        .setContentText(getString(R.string.msg_init_download))
                        .setProgress(100, 0, true)
                        .setTicker(getString(R.string.msg_start_download) + downloadItem.getFileName());
                showDownloadNotification(downloadItem);
                sendDownloadUpdate(downloadItem);
                File metaDataFile = new File(getCacheDir(), downloadItem.getName() + ".dat");
                File downloadFile = new File(DataManager.getInstance().getDataStore().getLocation(), downloadItem.getFileName());

                // A .dat file means an earlier run stopped partway. Its count is loaded (an empty
                // file means no chunk was done), and the output file is created again if it went
                // missing.
                if (metaDataFile.exists()) {
                    FileInputStream fdis = new FileInputStream(metaDataFile);
                    DataInputStream dis = new DataInputStream(fdis);
                    // The .dat file holds one long written by DataOutputStream; after three chunks
                    // it holds 3, and downloadChunks then asks for URL number 4.
                    if (metaDataFile.length() > 0) completedChunks = dis.readLong();
                    dis.close();
                    fdis.close();
                    if (!downloadFile.exists()) {
                        if (!downloadFile.createNewFile()) {
                            Log.e("chunkTest", "can not create file for download");
                        }
                    }
                } else {
                    // With no .dat file an existing output file counts as already finished: the
                    // item is reported complete, and since no .dat file exists the fetch below is
                    // skipped.
                    if (downloadFile.exists()) {
                        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                        notificationBuilder.setContentTitle(downloadItem.getFileName());
                        notificationBuilder.setContentText(getString(R.string.msg_download_complete));
                        notificationBuilder.setProgress(0, 0, false);

                        notificationBuilder.setTicker(downloadItem.getFileName() + getString(R.string.msg_download_complete));
                        showDownloadNotification(downloadItem);
                        savePath = DataManager
                                .getInstance()
                                .getDataStore()
                                .getLocation() + "/" + downloadItem.getFileName();
                        downloadItem.setPath(savePath);
                        downloadItem.setStatus(3);
                        downloadItem.setComplete(true);
                        downloadItem.setProgress(100);
                        sendDownloadUpdate(downloadItem);
                        Log.e("chunkTest", "video exist !!");
                    } else {
                        // Otherwise both files are created empty and the fetch starts with
                        // completedChunks 0, which is URL number 1.
                        if (!downloadFile.createNewFile()) {
                            Log.e("chunkTest", "can not create file for download");
                        }
                        if (!metaDataFile.createNewFile()) {
                            Log.e("chunkTest", "can not create progressFile");
                        }
                    }
                }
                // The fetch runs only when both files exist; a failed create or the
                // already-finished case leaves the item without a fetch.
                if (downloadFile.exists() && metaDataFile.exists()) {
                    // The observable runs on a new thread, so onHandleIntent returns while chunks
                    // download and a later cancel intent can be handled meanwhile.
                    BaseApplication.getInstance().addDisposable(createDownloadObservable(downloadItem, downloadFile, metaDataFile, completedChunks)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(Schedulers.newThread())
                            .subscribe(aBoolean -> onCancelSaved(aBoolean), e1 -> logPrepareError(e1)));
                }
            } else {
                Log.e("chunkTest", "directory doesn't exist");
            }
        } catch (IOException e) {
            e.printStackTrace();
            downloadItem.setStatus(5);
            sendDownloadUpdate(downloadItem);
        }
    }

    private static void onCancelSaved(Boolean aBoolean) throws Exception {
    }

    /**
     * Resolves both paths with getCanonicalFile, which removes . and .. parts and resolves
     * symbolic links, then requires the target to lie strictly below the base. With base
     * /storage/Videos, a.mp4 passes, ../a.mp4 resolves to /storage/a.mp4 and fails, and an empty
     * name resolves to the base itself and fails. A null name or an I/O error while resolving also
     * fails.
     */
    private static boolean isWithinDirectory(String directory, String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            File base = new File(directory).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static void logPrepareError(Throwable e1) throws Exception {
        Log.e("chunkTest", e1.getMessage());
    }

    /**
     * Observable.create defers the work: nothing is fetched until the observable is subscribed,
     * and its emitter is handed to downloadChunks.
     */
    private Observable<Boolean> createDownloadObservable(DownloadItem downloadItem, File saveFile, File metaDataFile, long completedChunks) {
        return Observable.create(e -> downloadChunks(downloadItem, metaDataFile, saveFile, completedChunks, e));
    }

    /**
     * Fetches chunk after chunk until no URL can be built, the playlist has no further entry or the
     * server reports a missing resource. completedChunks, this download's own count, is 0-based,
     * while the chunk number placed in the URL is 1-based.
     */
    private void downloadChunks(DownloadItem downloadItem, File metaDataFile, File saveFile, long completedChunks, ObservableEmitter<Boolean> e) throws Exception {
        while (true) {
            // Checked before each chunk, so a chunk already being fetched finishes first; remove
            // returns true only if the id was marked and clears the mark at the same time.
            if (cancelledChunkDownloads.remove(downloadItem.getDownloadId())) {
                dismissNotification(downloadItem.getDownloadId());
                return;
            }
            String nextChunkUrl = null;
            // A host name found in the mime type field chooses how the chunk URL is built; with no
            // match the URL stays null and the loop ends in the failure code after it.
            String mimeType = downloadItem.getMimeType();
            if (mimeType.contains("dailymotion.com")) {
                nextChunkUrl = buildDailymotionUrl(downloadItem, completedChunks);
            } else if (mimeType.contains("vimeo.com")) {
                nextChunkUrl = buildVimeoUrl(downloadItem, completedChunks);
            } else if (mimeType.contains("twitter.com")) {
                nextChunkUrl = findNextChunkUrl(downloadItem, completedChunks);
            } else if (mimeType.contains("metacafe.com")) {
                nextChunkUrl = findNextChunkUrl(downloadItem, completedChunks);
            } else if (mimeType.contains("myspace.com")) {
                nextChunkUrl = findNextChunkUrl(downloadItem, completedChunks);
            }
            // null ends the loop: no host matched, the playlist had no matching entry, or it could
            // not be read.
            if (nextChunkUrl == null) {
                break;
            }
            // Each chunk is gathered fully in memory before it is written, so an interrupted chunk
            // adds nothing to the file and leaves the .dat count unchanged.
            ByteArrayOutputStream chunkBuffer = new ByteArrayOutputStream();
            try {
                // An empty URL: the playlist has no entry after the last one, so the file is complete.
                if (nextChunkUrl.isEmpty()) {
                    throw new FileNotFoundException(downloadItem.getDownloadUrl());
                }
                // When the server reports the URL as missing, getInputStream throws
                // FileNotFoundException, which the first catch below treats like the empty-URL
                // case.
                URL website = new URL(nextChunkUrl);
                URLConnection connection = website.openConnection();
                if (connection != null) {
                    InputStream inputStream = connection.getInputStream();
                    ReadableByteChannel rbc = Channels.newChannel(inputStream);
                    WritableByteChannel chunkByteChannel = Channels.newChannel(chunkBuffer);
                    while (true) {
                        // An interrupted thread ends the run without touching the .dat file, so a
                        // later prepareDownload resumes at this chunk.
                        if (Thread.currentThread().isInterrupted()) {
                            // file is not completed
                            rbc.close();
                            inputStream.close();
                            return;
                        }
                        // Reads in steps of up to 1024 bytes into a newly allocated buffer,
                        // flipped so only the bytes just read are copied.
                        ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
                        if (!(rbc.read(buffer) != -1)) break;
                        buffer.flip();
                        chunkByteChannel.write(buffer);
                        Log.e("chunkTest", "AAAAAAAAAAAAAAAAA ");

                    }
                    // counting download process
                    FileOutputStream fos = new FileOutputStream(saveFile, true);
                    fos.write(chunkBuffer.toByteArray());
                    fos.close();

                    // The .dat file is overwritten rather than appended, so it always holds
                    // exactly one count, the latest.
                    FileOutputStream metaDataOut = new FileOutputStream(metaDataFile, false);
                    DataOutputStream dos = new DataOutputStream(metaDataOut);
                    // Finishing the first chunk, URL number 1, stores 1, which is then the index
                    // of the next chunk to fetch.
                    completedChunks++;
                    dos.writeLong(completedChunks);
                    dos.close();
                    metaDataOut.close();
                    Log.e("chunkTest", "downloaded chunk " + completedChunks + ": " + nextChunkUrl);
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    notificationBuilder.setContentTitle(downloadItem.getFileName());
                    notificationBuilder.setContentText(getString(R.string.lbl_downloading));
                    showDownloadNotification(downloadItem);
                    // set download status
                    downloadItem.setStatus(1);
                    // The thumbnail shows the output file's size so far, formatted by MediaUtils;
                    // while the file is empty it shows the downloading label.
                    File savedFile = new File(DataManager.getInstance().getDataStore().getLocation() + "/" + downloadItem.getFileName());
                    if (savedFile.exists() && savedFile.length() > 0L) {
                        downloadItem.setThumbnail(MediaUtils.formatMegabytes(savedFile.length()));
                    } else {
                        downloadItem.setThumbnail(getString(R.string.lbl_downloading));

                    }

                    downloadItem.setLocation(DataManager.getInstance().getDataStore().getLocation());
                    sendDownloadUpdate(downloadItem);
                    // close all resources
                    rbc.close();
                    inputStream.close();
                    chunkBuffer.close();
                }
            } catch (FileNotFoundException fe) {
                // file is completed
                if (!metaDataFile.delete()) {
                    Log.e("chunkTest", "can't delete progressFile");
                }
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                notificationBuilder.setContentTitle(downloadItem.getFileName());
                notificationBuilder.setContentText(getString(R.string.msg_download_complete));
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setTicker(downloadItem.getFileName() + getString(R.string.msg_download_complete));
                showDownloadNotification(downloadItem);
                // savePath is rebuilt from the current save location, the same place the chunks
                // were appended to.
                savePath = DataManager
                        .getInstance()
                        .getDataStore()
                        .getLocation() + "/" + downloadItem.getFileName();
                downloadItem.setPath(savePath);
                downloadItem.setStatus(3);
                downloadItem.setComplete(true);
                downloadItem.setProgress(100);
                sendDownloadUpdate(downloadItem);
                return;
            } catch (IOException ioe) {
                // A network or server error ends the download as a network error. The .dat file
                // stays, so a retry continues from this chunk.
                notificationBuilder.setContentText(getString(R.string.msg_network_error));
                downloadItem.setStatus(4);
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                notificationBuilder.setContentTitle(downloadItem.getFileName());
                notificationBuilder.setTicker(downloadItem.getFileName() + getString(R.string.msg_download_failed));
                notificationBuilder.setProgress(0, 0, false);
                showDownloadNotification(downloadItem);
                sendDownloadUpdate(downloadItem);
                return;
            }
            // Each chunk emits true and completes the emitter; the subscriber's success callback
            // does nothing with the value.
            e.onNext(true);
            e.onComplete();
        }
        // Reached only through the break: the .dat file is removed, so this download will not
        // resume, and the item gets status 5.
        if (!metaDataFile.delete()) {
            Log.e("chunkTest", "can't delete progressFile");
        }
        notificationBuilder.setContentText(getString(R.string.msg_server_error));
        downloadItem.setStatus(5);

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(downloadItem.getFileName());
        notificationBuilder.setTicker(downloadItem.getFileName() + " download failed");
        notificationBuilder.setProgress(100, (int) downloadItem.getProgress(), false);
        showDownloadNotification(downloadItem);
        sendDownloadUpdate(downloadItem);
        Log.e("chunkTest", "Download finish");
    }

    /**
     * Puts the 1-based fragment number in place of the FRAGMENT marker; currentFragment 0 gives
     * frag(1). replaceAll reads the marker as a regex, and it holds no special characters.
     */
    private String buildDailymotionUrl(DownloadItem downloadItem, long currentFragment) {
        String fragmentString = "frag(" + (currentFragment + 1) + ")";
        return downloadItem.getDownloadUrl().replaceAll("FRAGMENT", fragmentString);
    }

    /**
     * Same as buildDailymotionUrl with the SEGMENT marker; currentSegment 4 gives segment-5.
     */
    private String buildVimeoUrl(DownloadItem downloadItem, long currentSegment) {
        String segmentString = "segment-" + (currentSegment + 1);
        return downloadItem.getDownloadUrl().replaceAll("SEGMENT", segmentString);
    }

    /**
     * Reads the playlist at the download URL again for every chunk and returns the URL of entry
     * currentChunk + 1, an empty string when the playlist ends before that entry, or null when
     * no matching entry is found.
     */
    private String findNextChunkUrl(DownloadItem downloadItem, long currentChunk) {
        String ts = "";
        String server = downloadItem.getDownloadUrl();
        String mediaType = downloadItem.getMimeType();
        String tsPattern = null;
        boolean playlistEnded = false;
        try {
            URL url = new URL(server);
            // The whole playlist is fetched again for each chunk, so asking for entry n reads past
            // n-1 earlier entries every time.
            URLConnection connection = url.openConnection();
            InputStream inputStream = connection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // skip playlist lines until the first media segment entry
            do {
                tsPattern = bufferedReader.readLine();
            } while (tsPattern != null
                    && !((mediaType.contains("twitter.com") || mediaType.contains("myspace.com")) && tsPattern.endsWith(".ts"))
                    && !(mediaType.contains("metacafe.com") && tsPattern.endsWith(".mp4")));
            // From the first entry each loop step discards one line and keeps the next, so entries
            // are expected on every second line. currentChunk 0 keeps the first entry;
            // currentChunk 2 runs for i = 1 and 2, reading four more lines and keeping the fourth.
            if (tsPattern != null) {
                for (long i = 1; i < currentChunk + 1; i++) {
                    bufferedReader.readLine();
                    tsPattern = bufferedReader.readLine();
                }
                // tsPattern is null only if the reader ran past the end, which marks the playlist
                // as ended rather than unmatched.
                playlistEnded = tsPattern == null;
            }
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (tsPattern != null) {
            // Entries become full URLs: one host gets a fixed origin prefix, the others are
            // resolved against the playlist URL up to and including its last slash.
            if (mediaType.contains("twitter.com")) {
                ts = ts + "https://video.twimg.com" + tsPattern;
                Log.e("chunkTest", "downloading chunk " + (currentChunk + 1) + ": " + ts);
                return ts;
            } else if (mediaType.contains("metacafe.com")) {
                // For example, a playlist at /a/list.m3u8 with entry seg1.mp4 gives /a/seg1.mp4 on
                // the same host.
                int position = server.lastIndexOf("/");
                ts = server.substring(0, position + 1);
                ts = ts + tsPattern;
                Log.e("chunkTest", "downloading chunk " + (currentChunk + 1) + ": " + ts);
                return ts;
            } else if (mediaType.contains("myspace.com")) {
                int position = server.lastIndexOf("/");
                ts = server.substring(0, position + 1);
                ts = ts + tsPattern;
                Log.e("chunkTest", "downloading chunk " + (currentChunk + 1) + ": " + ts);
                return ts;
            }
        }
        // Empty when the entries ran out, which downloadChunks treats as a finished file; null
        // when no entry matched or nothing was read.
        return playlistEnded ? "" : null;
    }

    /**
     * Cancels through PRDownloader when a relation is stored, and through cancelledChunkDownloads
     * when the lookup fails for a chunked item.
     */
    private void requestCancel(DownloadItem downloadItem) {
        final long downloadId = downloadItem.getDownloadId();
        BaseApplication.getInstance().addDisposable(DataManager.getInstance()
                .getRepository()
                .fetchMapId(downloadId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(relation -> {
                    final Status status = PRDownloader.getStatus(relation.getKind());
                    statusToString(status);
                    // A completed download is left alone: its relation and notification stay.
                    if (Status.COMPLETED != status) {
                        // With the restart flag the item's current fields are saved before the
                        // cancel, so markAsStopped, which reloads the stored item, works on them.
                        if (downloadItem.restart) {
                            DataManager.getInstance().getRepository().updateDownload(downloadItem).subscribe();
                            PRDownloader.cancel(relation.getKind());
                        } else {
                            PRDownloader.cancel(relation.getKind());
                        }
                        Log.e("DOWNLOADSERVICE-cancel", "" + statusToString(PRDownloader.getStatus(relation.getKind())));
                        // With the relation deleted, a later start for this item finds none and
                        // begins a new download.
                        DataManager.getInstance().getRepository().deleteMapId(relation.getDownloadId()).subscribe();
                        dismissNotification(downloadId);
                        // A cancel frees a slot, so the first item with status 8 is started.
                        DownloadItem queuedDownload = nextQueuedDownload();
                        if (queuedDownload != null) {
                            startDownloadTask(queuedDownload, false);
                        }
                    }
                }, throwable -> {
                    // A chunked download stores no relation; its fetch loop is stopped instead.
                    if (MediaUtils.isRestrictedSource(downloadItem)) {
                        cancelledChunkDownloads.add(downloadId);
                        dismissNotification(downloadId);
                    } else {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Maps a PRDownloader Status to its name; values not listed keep UNKNOWN. Only the cancel log
     * uses the returned name.
     */
    private String statusToString(Status status) {
        String name = "UNKNOWN";
        switch (status) {
            case PAUSED:
                name = "PAUSED";
                break;
            case RUNNING:
                name = "RUNNING";
                break;
            case UNKNOWN:
                name = "UNKNOWN";
                break;
            case QUEUED:
                name = "QUEUED";
                break;
            case CANCELLED:
                name = "CANCELLED";
                break;
            case COMPLETED:
                name = "COMPLETED";
                break;
        }
        return name;
    }

    /**
     * Pauses each stored PRDownloader download that is running; its pause listener then records
     * status 2 and noAutoResume. Chunked downloads store no relation, so they are not paused here.
     */
    private void pauseRunningDownloads() {
        BaseApplication.getInstance().addDisposable(DataManager.getInstance()
                .getRepository()
                .fetchMapIds()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(downloadItemRelations -> {
                    pauseListedDownloads(downloadItemRelations);
                }, e -> logPauseError(e)));
    }

    private static void pauseListedDownloads(List<DownloadItemRelation> downloadItemRelations) throws Exception {
        if (downloadItemRelations.size() > 0) {
            for (DownloadItemRelation relation : downloadItemRelations) {
                Integer kind = relation.getKind();
                // Relations without a kind are skipped, and downloads in any state but RUNNING are
                // left as they are.
                if (kind != null && Status.RUNNING == PRDownloader.getStatus(kind)) {
                    PRDownloader.pause(kind);
                }
            }
        }
    }

    private static void logPauseError(Throwable e) throws Exception {
        Log.e("AAAAAAAAAAAAAAAAAA", "AAAAAAAA");
    }

    /**
     * Clears all stored relations first; only after that succeeds does onAllCancelled notify the
     * UI, remove notifications, clear incomplete downloads and finally cancel every PRDownloader
     * download.
     */
    private void cancelAllTasks() {
        BaseApplication.getInstance().addDisposable(DataManager.getInstance()
                .getRepository()
                .clearMapIds()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(aBoolean -> onAllCancelled(aBoolean), e -> logCancelAllError(e)));
    }

    private static void logCancelAllError(Throwable e) throws Exception {
        Log.e("AAAAAAAAAAAAAAAAAA", "cancelAll");
    }

    /**
     * The broadcast shares the action of item updates but carries cancel_all_download instead of
     * an item, so receivers have to check the extras.
     */
    private void onAllCancelled(Boolean aBoolean) throws Exception {
        Intent intent = new Intent();
        intent.setAction("com.obralix.videodownloader:action_download_broad_cast");
        intent.putExtra("cancel_all_download", true);
        localBroadcastManager.sendBroadcast(intent);
        notificationManager.cancelAll();
        // PRDownloader.cancelAll runs only after incomplete downloads are cleared, and not at all
        // if that clear fails.
        DataManager.getInstance().getRepository().clearIncompleteDownloads().subscribe(b2 -> deleteAllTasks(b2), e -> logDeleteAllError(e));
    }

    private static void deleteAllTasks(Boolean aBoolean) throws Exception {
        PRDownloader.cancelAll();
        Log.e("AAAAAAAAAAAAAAAAAA", "deleteAllMapId");
    }

    private static void logDeleteAllError(Throwable e) throws Exception {
        Log.e("AAAAAAAAAAAAAAAAAA", e.getMessage());
    }

    /**
     * Resumes each item with a stored relation through startDownloadTask with shouldResume true,
     * so a paused download resumes and a running one keeps running; relations whose item is gone
     * are deleted.
     */
    private void resumeAllPaused() {
        BaseApplication.getInstance().addDisposable(DataManager.getInstance()
                .getRepository()
                .fetchMapIds()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(downloadItemRelations -> resumeListedDownloads(downloadItemRelations), e -> logResumeError(e)));
    }

    private void resumeListedDownloads(List<DownloadItemRelation> downloadItemRelations) throws Exception {
        if (downloadItemRelations.size() > 0) {
            for (DownloadItemRelation relation : downloadItemRelations) {
                DownloadItem downloadItem = DataManager.getInstance().getRepository().findDownloadById(relation.getDownloadId());
                if (downloadItem != null) {
                    startDownloadTask(downloadItem, true);
                } else {
                    DataManager.getInstance().getRepository().deleteMapIdByKey(relation.getRowId()).subscribe();
                }
            }
        }
    }

    private static void logResumeError(Throwable e) throws Exception {
        Log.e("AAAAAAAAAAAAAAAAAA", e.getMessage());
    }

    private void resumeAllQueued() {
        BaseApplication.getInstance().addDisposable(DataManager.getInstance()
                .getRepository()
                .fetchMapIds()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(downloadItemRelations -> resumeQueuedList(downloadItemRelations), e -> logResumeQueuedError(e)));
    }

    /**
     * A relation is deleted when its item is missing, was paused through the pause listener, or is
     * already running; every other item goes to startDownloadTask with shouldResume true.
     */
    private void resumeQueuedList(List<DownloadItemRelation> downloadItemRelations) throws Exception {
        if (downloadItemRelations.size() > 0) {
            for (DownloadItemRelation relation : downloadItemRelations) {
                DownloadItem downloadItem = DataManager
                        .getInstance()
                        .getRepository()
                        .findDownloadById(relation.getDownloadId());
                // An item whose pause listener ran has noAutoResume true, so its relation is
                // removed and a later start finds none and begins anew.
                if (downloadItem == null || downloadItem.isNoAutoResume() || PRDownloader.getStatus(relation.getKind()).equals(Status.RUNNING)) {
                    DataManager.getInstance().getRepository().deleteMapIdByKey(relation.getRowId()).subscribe();
                } else {
                    startDownloadTask(downloadItem, true);
                }
            }
        }
    }

    private static void logResumeQueuedError(Throwable e) throws Exception {
        Log.e("AAAAAAAAAAAAAAAAAA", e.getMessage());
    }

    /**
     * Item updates go out as local broadcasts under this action with the item as extra_app_info;
     * the cancel-all and badge broadcasts share the action and differ only in their extras.
     */
    private void sendDownloadUpdate(DownloadItem downloadItem) {
        Intent intent = new Intent();
        intent.setAction("com.obralix.videodownloader:action_download_broad_cast");
        intent.putExtra("extra_app_info", downloadItem);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Posts the shared builder's current content as the item's notification, id download id plus
     * 1000. The request code comes from the clock, so a post normally gets its own PendingIntent
     * and a tap opens MainActivity with this call's item instead of one cached from an earlier
     * post.
     */
    private void showDownloadNotification(DownloadItem downloadItem) {
        Intent intentF = new Intent(DownloadService.this, MainActivity.class);
        intentF.putExtra("EXTRA_ITEMDOWNLOAD", downloadItem);
        intentF.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(
                DownloadService.this,
                (int) System.currentTimeMillis(),
                intentF,
                0
        );
        notificationBuilder.setContentIntent(contentIntent);
        // Auto cancel removes the notification when it is tapped.
        notificationBuilder.setAutoCancel(true);
        Notification notification = notificationBuilder.build();
        notificationManager.notify(downloadItem.getDownloadId().intValue() + 1000, notification);
    }

    /**
     * Uses the same id offset as showDownloadNotification; the manager is set only in onCreate,
     * hence the null check.
     */
    private void dismissNotification(Long downloadId) {
        if (notificationManager != null) {
            notificationManager.cancel(downloadId.intValue() + 1000);
        }
    }

    /**
     * Only started through intents; binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("DEBUGGGGGGGGGGG", "onDestroy");
    }

    /**
     * Returns the first item with status 8 from loadDownloads(false), in the order the repository
     * gives, or null. Status 8 is set only by the limit check in startDownloadTask, and the lock
     * is the service itself, shared with startPrDownload and updateBadgeCount.
     */
    public DownloadItem nextQueuedDownload() {
        synchronized (this) {
            List<DownloadItem> queuedList = DataManager.getInstance().getRepository().loadDownloads(false);
            for (DownloadItem item : queuedList) {
                if (item.getStatus() == 8) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Creates the channel only if it is missing, at low importance with lights, vibration and
     * launcher badge off, so progress updates do not alert the user.
     */
    private void createNotificationChannel() {
        NotificationChannel channel = notificationManager.getNotificationChannel("downloading_notification");
        if (channel == null) {
            channel = new NotificationChannel(
                    "downloading_notification",
                    getString(R.string.playing_notification_name),
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription(getString(R.string.playing_notification_description));
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Carries only the draw_badge flag, not the count, which updateBadgeCount stored in the data
     * store just before.
     */
    public synchronized void broadcastBadgeUpdate() {
        Intent intent = new Intent();
        intent.setAction("com.obralix.videodownloader:action_download_broad_cast");
        intent.putExtra("draw_badge", true);
        localBroadcastManager.sendBroadcast(intent);
    }

}
