/*
 * Runs the download service end to end under Robolectric against the local media host in
 * DownloadTestSupport. Each test stores DownloadItem rows, queues start or cancel intents, and
 * runs them on the test thread with runStartedServices. It then polls the database row, the
 * notification text, the server's request log and the saved file through await. setUp builds a
 * fresh host and MockWebServer for every test and tearDown shuts them down. Tests that open
 * MainActivity keep its controller in main so that tearDown can also pause, stop and destroy it.
 * Statuses are compared as the raw numbers the service stores.
 */
package com.obralix.videodownloader.service;

import static com.obralix.videodownloader.service.DownloadTestSupport.await;
import static com.obralix.videodownloader.service.DownloadTestSupport.notification;
import static com.obralix.videodownloader.service.DownloadTestSupport.runStartedServices;
import static com.obralix.videodownloader.service.DownloadTestSupport.save;
import static com.obralix.videodownloader.service.DownloadTestSupport.savedFile;
import static com.obralix.videodownloader.service.DownloadTestSupport.stored;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Page URL for the playlist items; the other items are built with DownloadTestSupport.PAGE_URL
     * instead.
     */
    private static final String METACAFE_PAGE = "https://www.metacafe.com/watch/1";

    /**
     * Built anew for each test, so its served files, one-shot modes and request count start empty.
     */
    private DownloadTestSupport host;
    private Application app;
    /**
     * Set only by tests that open MainActivity; it stays null otherwise, and tearDown then skips
     * the lifecycle calls.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        host = new DownloadTestSupport();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Runs main-looper work still posted by the last step before the activity is torn down and
        // the server closed.
        ShadowLooper.idleMainLooper();
        if (main != null) {
            main.pause().stop().destroy();
        }
        // Each test's server listens on a port picked at start (port 0), so it must be closed here
        // to free it.
        host.server.shutdown();
    }

    @Test
    public void downloadsFileAndReportsCompletion() throws Exception {
        DownloadItem item = save(host.serve("clip.mp4", 200 * 1024, "fast"));

        DownloadService.startDownload(app, item);
        // Robolectric does not run started services on its own; this drains the queued intents on
        // this thread.
        runStartedServices();

        // await polls for up to 20 seconds and idles the main looper between checks; here status 3
        // goes with the completion notification checked below.
        await(() -> stored(item).getStatus() == 3);
        assertArrayEquals(host.body("clip.mp4"), Files.readAllBytes(savedFile(item).toPath()));
        assertEquals(savedFile(item).getPath(), stored(item).getPath());
        // Finished with no Downloading screen alive, it still counts as complete for the Complete tab.
        assertTrue(stored(item).isComplete());
        // Exactly one request: the file came in one full answer, with no retry and no range
        // request.
        assertEquals(1, host.server.getRequestCount());
        assertTrue(DataManager.getInstance().getRepository().fetchMapIds().blockingFirst().isEmpty());
        assertEquals(app.getString(R.string.msg_download_complete), shadowOf(notification(item)).getContentText());
    }

    @Test
    public void interruptedDownloadResumesFromBytesOnDiskWhenAppOpens() throws Exception {
        // In "drop" mode the first full answer announces all 204800 bytes and then cuts the
        // connection halfway through.
        DownloadItem item = save(host.serve("clip.mp4", 200 * 1024, "drop"));
        DownloadService.startDownload(app, item);
        runStartedServices();
        await(() -> stored(item).getStatus() == 4);
        assertEquals(app.getString(R.string.msg_network_error), shadowOf(notification(item)).getContentText());
        // After the failure nothing exists yet at the final file path.
        assertFalse(savedFile(item).exists());

        // Opening the main screen is what queues the resume, which runStartedServices then runs.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        runStartedServices();

        await(() -> stored(item).getStatus() == 3);
        // Requests are taken in order, and the first is the original full fetch with no Range
        // header.
        assertNull(host.server.takeRequest().getHeader("Range"));
        String range = host.server.takeRequest().getHeader("Range");
        // The regex keeps only the start offset, so "bytes=102400-" gives 102400.
        int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
        // The offset must be above 0 and below 204800: the resume used the bytes already kept and
        // still had some left to fetch.
        assertTrue(range, from > 0 && from < 200 * 1024);
        // The host answers a Range request with 206 and only the tail, so the file equals the
        // whole body only if the offset matched the bytes on disk.
        assertArrayEquals(host.body("clip.mp4"), Files.readAllBytes(savedFile(item).toPath()));
    }

    @Test
    public void failedDownloadsEndWithServerErrorStatus() throws Exception {
        // Nothing is served at /gone.mp4, so the host answers 404.
        DownloadItem missing = save(new DownloadItem("gone.mp4", "gone", host.server.url("/gone.mp4").toString(),
                DownloadTestSupport.PAGE_URL, false));
        DownloadItem noVideo = save(host.serve("page.mp4", 1024, "fast"));
        // a file whose duration can't be read
        ShadowMediaMetadataRetriever.reset();

        // Both intents are queued first; runStartedServices then handles them one after the other.
        DownloadService.startDownload(app, missing);
        DownloadService.startDownload(app, noVideo);
        runStartedServices();

        await(() -> stored(missing).getStatus() == 5 && stored(noVideo).getStatus() == 5);
        assertEquals(app.getString(R.string.msg_server_error), shadowOf(notification(missing)).getContentText());
        assertEquals(app.getString(R.string.msg_server_error), shadowOf(notification(noVideo)).getContentText());
    }

    @Test
    public void tenStoredDownloadsQueueANewOne() throws Exception {
        // Nine stored rows plus the new item make ten; the nine point at port 9 on loopback, not
        // at the host.
        for (int i = 0; i < 9; i++) {
            DownloadItem other = new DownloadItem("old" + i + ".mp4", "old" + i, "http://127.0.0.1:9/old.mp4",
                    DownloadTestSupport.PAGE_URL, false);
            other.setStatus(2);
            save(other);
        }
        DownloadItem item = save(host.serve("clip.mp4", 1024, "fast"));

        DownloadService.startDownload(app, item);
        runStartedServices();

        // The new item must end at status 8 without the host ever being asked for it.
        await(() -> stored(item).getStatus() == 8);
        // Gives a late start time to reach the server before the request count is checked as zero.
        Thread.sleep(300);
        assertEquals(0, host.server.getRequestCount());
    }

    @Test
    public void tappingNotificationOpensCompleteOrDownloadingPage() throws Exception {
        DownloadItem done = save(host.serve("clip.mp4", 1024, "fast"));
        DownloadItem failed = save(new DownloadItem("gone.mp4", "gone", host.server.url("/gone.mp4").toString(),
                DownloadTestSupport.PAGE_URL, false));
        DownloadService.startDownload(app, done);
        DownloadService.startDownload(app, failed);
        runStartedServices();
        await(() -> stored(done).getStatus() == 3 && stored(failed).getStatus() == 5);

        // The intent the completion notification would send opens the main screen on page 3.
        main = Robolectric.buildActivity(MainActivity.class, tapIntent(notification(done))).setup();
        ViewPager pager = main.get().findViewById(R.id.pager_main);
        assertEquals(3, pager.getCurrentItem());

        // The failure notification's intent is delivered to the running activity and moves the
        // pager to page 2.
        main.newIntent(tapIntent(notification(failed)));
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void twoDownloadsResumedTogetherKeepTheirOwnFiles() throws Exception {
        DownloadItem first = save(host.serve("one.mp4", 200 * 1024, "drop"));
        DownloadItem second = save(host.serve("two.mp4", 200 * 1024, "drop"));
        DownloadService.startDownload(app, first);
        DownloadService.startDownload(app, second);
        runStartedServices();
        // Both transfers are cut halfway and end at status 4 before the app is opened.
        await(() -> stored(first).getStatus() == 4 && stored(second).getStatus() == 4);

        // Opening the app resumes both through one service.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        runStartedServices();

        await(() -> stored(first).getStatus() == 3 && stored(second).getStatus() == 3);
        // Each row must keep the path of its own file name, so two resumes in one service neither
        // swap nor share a file.
        assertEquals(savedFile(first).getPath(), stored(first).getPath());
        assertEquals(savedFile(second).getPath(), stored(second).getPath());
    }

    @Test
    public void playlistDownloadsFetchEveryEntryFromTheFirst() throws Exception {
        // The playlist lists its entries relative to its own path, so they resolve to p/a.mp4,
        // p/b.mp4 and p/c.mp4.
        String list = host.servePlaylist("p/list.m3u8", "a.mp4", "b.mp4", "c.mp4");
        for (String entry : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            host.serve("p/" + entry, 20 * 1024, "fast");
        }
        // All four items share one playlist URL but save to different file names.
        DownloadItem first = save(new DownloadItem("one.mp4", "one", list, METACAFE_PAGE, false));
        DownloadItem second = save(new DownloadItem("two.mp4", "two", list, METACAFE_PAGE, false));
        DownloadItem third = save(new DownloadItem("three.mp4", "three", list, METACAFE_PAGE, false));
        DownloadItem fourth = save(new DownloadItem("four.mp4", "four", list, METACAFE_PAGE, false));
        // The second was stopped before its first chunk was in, so its progress file is empty.
        assertTrue(new File(app.getCacheDir(), "two.dat").createNewFile());

        // The first item runs alone, so the entries are fetched with no other download in
        // progress.
        DownloadService.startDownload(app, first);
        runStartedServices();
        awaitWholePlaylist(first, "p/a.mp4", "p/b.mp4", "p/c.mp4");
        // The second item is started only once the first is complete; its empty progress file must
        // still lead to every entry being fetched from a.
        DownloadService.startDownload(app, second);
        runStartedServices();
        awaitWholePlaylist(second, "p/a.mp4", "p/b.mp4", "p/c.mp4");
        // The third and fourth items are queued together and handled in one drain.
        DownloadService.startDownload(app, third);
        DownloadService.startDownload(app, fourth);
        runStartedServices();
        awaitWholePlaylist(third, "p/a.mp4", "p/b.mp4", "p/c.mp4");
        awaitWholePlaylist(fourth, "p/a.mp4", "p/b.mp4", "p/c.mp4");
    }

    @Test
    public void playlistChunkServerErrorFailsAndRetryContinues() throws Exception {
        // In "error" mode dispatch drops the mode after the first answer: b.mp4 first gets a 500
        // and then its body on any later request.
        String list = host.servePlaylist("q/list.m3u8", "a.mp4", "b.mp4");
        host.serve("q/a.mp4", 20 * 1024, "fast");
        host.serve("q/b.mp4", 20 * 1024, "error");
        DownloadItem item = save(new DownloadItem("clip.mp4", "clip", list, METACAFE_PAGE, false));

        DownloadService.startDownload(app, item);
        runStartedServices();
        // The notification may not exist yet, and String.valueOf turns missing text into "null",
        // so an early check simply fails and await polls again.
        await(() -> notification(item) != null && app.getString(R.string.msg_network_error)
                .equals(String.valueOf(shadowOf(notification(item)).getContentText())));
        // Starting the same item again retries it; the file must then hold both entries in order.
        DownloadService.startDownload(app, item);
        runStartedServices();

        awaitWholePlaylist(item, "q/a.mp4", "q/b.mp4");
    }

    @Test
    public void cancellingAPlaylistDownloadStopsIt() throws Exception {
        // Each 24 KB entry is sent at 8 KB per 100 ms, about 300 ms each, so the whole playlist
        // takes about 1.2 s.
        String list = host.servePlaylist("r/list.m3u8", "a.mp4", "b.mp4", "c.mp4", "d.mp4");
        for (String entry : new String[]{"a.mp4", "b.mp4", "c.mp4", "d.mp4"}) {
            host.serve("r/" + entry, 24 * 1024, "slow");
        }
        DownloadItem item = save(new DownloadItem("clip.mp4", "clip", list, METACAFE_PAGE, false));
        DownloadService.startDownload(app, item);
        runStartedServices();
        // Cancelling only after some bytes are on disk tests a transfer that is already in
        // progress.
        await(() -> savedFile(item).length() > 0);

        DownloadService.cancelDownload(app, item);
        runStartedServices();

        // 1.5 s is longer than the whole playlist would take, so a download that kept running
        // would have filled the file.
        Thread.sleep(1500);
        assertNull(notification(item));
        // 4 * 24 * 1024 = 98304 bytes is the full playlist; a shorter file shows the transfer
        // stopped.
        assertTrue(savedFile(item).length() < 4 * 24 * 1024);
    }

    /**
     * Waits for the completion text on the item's notification, then compares the saved file with
     * the entries' bodies joined in the order given.
     */
    private void awaitWholePlaylist(DownloadItem item, String... entries) throws Exception {
        await(() -> notification(item) != null && app.getString(R.string.msg_download_complete)
                .equals(String.valueOf(shadowOf(notification(item)).getContentText())));
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        for (String entry : entries) {
            whole.write(host.body(entry));
        }
        assertArrayEquals(whole.toByteArray(), Files.readAllBytes(savedFile(item).toPath()));
    }

    /**
     * The Robolectric shadow hands back the intent wrapped in the notification's PendingIntent, so
     * a test can launch what a tap would send.
     */
    private static Intent tapIntent(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
