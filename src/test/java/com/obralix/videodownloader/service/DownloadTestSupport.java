package com.obralix.videodownloader.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;

import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.database.DatabaseHelper;
import com.obralix.videodownloader.data.models.DaoMaster;
import com.obralix.videodownloader.data.models.DaoSession;
import com.obralix.videodownloader.data.models.DownloadItem;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * A local media host for the download tests (files by path, byte ranges answered with 206, slow or
 * dropped transfers on request) and the few steps the tests share.
 */
public class DownloadTestSupport extends Dispatcher {

    public static final String PAGE_URL = "https://www.example.com/watch/1";

    private static Application readerApp;
    private static DaoSession reader;
    public final MockWebServer server = new MockWebServer();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> modes = new ConcurrentHashMap<>();

    public DownloadTestSupport() throws Exception {
        // Process-wide state that earlier tests can leave behind: LocalBroadcastManager's receivers, and
        // ButterKnife's click debounce, which stays off when a test ends before its re-enable runs.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /**
     * mode "slow": sent at 8 KB a tenth of a second; "drop": the first full answer announces the
     * whole length and the connection closes halfway through; "error": the first answer is a 500;
     * anything else: at once.
     */
    public DownloadItem serve(String fileName, int size, String mode) {
        byte[] body = new byte[size];
        for (int i = 0; i < size; i++) {
            body[i] = (byte) (i * 31 + fileName.length());
        }
        files.put("/" + fileName, body);
        modes.put("/" + fileName, mode);
        File target = new File(DataManager.getInstance().getDataStore().getLocation(), fileName);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(target)), MediaMetadataRetriever.METADATA_KEY_DURATION, "61000");
        return new DownloadItem(fileName, fileName.replaceAll("\\..*", ""), server.url("/" + fileName).toString(),
                PAGE_URL, false);
    }

    /**
     * A playlist at /fileName listing the entries (paths next to it), each after its #EXTINF line.
     */
    public String servePlaylist(String fileName, String... entries) {
        StringBuilder text = new StringBuilder("#EXTM3U\n");
        for (String entry : entries) {
            text.append("#EXTINF:2.0,\n").append(entry).append("\n");
        }
        files.put("/" + fileName, text.append("#EXT-X-ENDLIST\n").toString().getBytes());
        return server.url("/" + fileName).toString();
    }

    public byte[] body(String fileName) {
        return files.get("/" + fileName);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        byte[] body = files.get(request.getPath());
        if (body == null) {
            return new MockResponse().setResponseCode(404);
        }
        String range = request.getHeader("Range");
        if (range != null) {
            int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
            return new MockResponse().setResponseCode(206)
                    .setHeader("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length)
                    .setBody(new Buffer().write(Arrays.copyOfRange(body, from, body.length)));
        }
        String mode = modes.get(request.getPath());
        if ("error".equals(mode)) {
            modes.remove(request.getPath());
            return new MockResponse().setResponseCode(500);
        }
        if ("drop".equals(mode)) {
            modes.remove(request.getPath());
            return new MockResponse().setBody(new Buffer().write(body))
                    .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
        }
        MockResponse response = new MockResponse().setBody(new Buffer().write(body));
        return "slow".equals(mode) ? response.throttleBody(8 * 1024, 100, TimeUnit.MILLISECONDS) : response;
    }

    public static DownloadItem save(DownloadItem item) {
        DataManager.getInstance().getRepository().insertDownload(item).blockingFirst();
        return item;
    }

    /**
     * The row as the database holds it, read through a session of its own (the app's session hands
     * back its cached objects).
     */
    public static DownloadItem stored(DownloadItem item) {
        if (readerApp != RuntimeEnvironment.getApplication()) {
            readerApp = RuntimeEnvironment.getApplication();
            reader = new DaoMaster(new DatabaseHelper(readerApp, "video-downloader").getReadableDb())
                    .newSession(IdentityScopeType.None);
        }
        return reader.getItemDownloadDao().load(item.getDownloadId());
    }

    public static File savedFile(DownloadItem item) {
        return new File(DataManager.getInstance().getDataStore().getLocation(), item.getFileName());
    }

    public static Notification notification(DownloadItem item) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(item.getDownloadId().intValue() + 1000);
    }

    /**
     * Runs the intents the app has asked the service to handle, one at a time as the IntentService does.
     */
    public static void runStartedServices() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // The intent crosses processes on a device, so the service gets its own copy of the extras.
            Parcel parcel = Parcel.obtain();
            started.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent intent = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            intent.setExtrasClassLoader(DownloadItem.class.getClassLoader());
            Robolectric.buildService(DownloadService.class, intent).create().get().onHandleIntent(intent);
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
