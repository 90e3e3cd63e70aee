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

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private DownloadTestSupport host;
    private Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        host = new DownloadTestSupport();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        ShadowLooper.idleMainLooper();
        if (main != null) {
            main.pause().stop().destroy();
        }
        host.server.shutdown();
    }

    @Test
    public void downloadsFileAndReportsCompletion() throws Exception {
        DownloadItem item = save(host.serve("clip.mp4", 200 * 1024, "fast"));

        DownloadService.startDownload(app, item);
        runStartedServices();

        await(() -> stored(item).getStatus() == 3);
        assertArrayEquals(host.body("clip.mp4"), Files.readAllBytes(savedFile(item).toPath()));
        assertEquals(savedFile(item).getPath(), stored(item).getTitle());
        // Finished with no Downloading screen alive, it still counts as complete for the Complete tab.
        assertTrue(stored(item).isResumable());
        assertEquals(1, host.server.getRequestCount());
        assertTrue(DataManager.getInstance().getRepository().fetchMapIds().blockingFirst().isEmpty());
        assertEquals(app.getString(R.string.msg_download_complete), shadowOf(notification(item)).getContentText());
    }

    @Test
    public void interruptedDownloadResumesFromBytesOnDiskWhenAppOpens() throws Exception {
        DownloadItem item = save(host.serve("clip.mp4", 200 * 1024, "drop"));
        DownloadService.startDownload(app, item);
        runStartedServices();
        await(() -> stored(item).getStatus() == 4);
        assertEquals(app.getString(R.string.msg_network_error), shadowOf(notification(item)).getContentText());
        assertFalse(savedFile(item).exists());

        main = Robolectric.buildActivity(MainActivity.class).setup();
        runStartedServices();

        await(() -> stored(item).getStatus() == 3);
        assertNull(host.server.takeRequest().getHeader("Range"));
        String range = host.server.takeRequest().getHeader("Range");
        int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
        assertTrue(range, from > 0 && from < 200 * 1024);
        assertArrayEquals(host.body("clip.mp4"), Files.readAllBytes(savedFile(item).toPath()));
    }

    @Test
    public void failedDownloadsEndWithServerErrorStatus() throws Exception {
        DownloadItem missing = save(new DownloadItem("gone.mp4", "gone", host.server.url("/gone.mp4").toString(),
                DownloadTestSupport.PAGE_URL, false));
        DownloadItem noVideo = save(host.serve("page.mp4", 1024, "fast"));
        // a file whose duration can't be read
        ShadowMediaMetadataRetriever.reset();

        DownloadService.startDownload(app, missing);
        DownloadService.startDownload(app, noVideo);
        runStartedServices();

        await(() -> stored(missing).getStatus() == 5 && stored(noVideo).getStatus() == 5);
        assertEquals(app.getString(R.string.msg_server_error), shadowOf(notification(missing)).getContentText());
        assertEquals(app.getString(R.string.msg_server_error), shadowOf(notification(noVideo)).getContentText());
    }

    @Test
    public void tenStoredDownloadsQueueANewOne() throws Exception {
        for (int i = 0; i < 9; i++) {
            DownloadItem other = new DownloadItem("old" + i + ".mp4", "old" + i, "http://127.0.0.1:9/old.mp4",
                    DownloadTestSupport.PAGE_URL, false);
            other.setStatus(2);
            save(other);
        }
        DownloadItem item = save(host.serve("clip.mp4", 1024, "fast"));

        DownloadService.startDownload(app, item);
        runStartedServices();

        await(() -> stored(item).getStatus() == 8);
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

        main = Robolectric.buildActivity(MainActivity.class, tapIntent(notification(done))).setup();
        ViewPager pager = main.get().findViewById(R.id.pager_main);
        assertEquals(3, pager.getCurrentItem());

        main.newIntent(tapIntent(notification(failed)));
        assertEquals(2, pager.getCurrentItem());
    }

    private static Intent tapIntent(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
