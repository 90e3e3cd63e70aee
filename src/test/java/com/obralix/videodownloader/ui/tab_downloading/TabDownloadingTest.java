/*
 * Robolectric tests for the Downloading tab that run real DownloadService downloads against a
 * local test server held by DownloadTestSupport. Each test saves records, opens MainActivity with
 * openApp, which waits until the expected number of rows is listed and bound, then taps row
 * buttons or the tab's menu. Robolectric only records started services, so runStartedServices must
 * follow each action that starts one, and downloads progress off the main thread, so assertions
 * poll with await. The checks cover rows, badges, toasts, stored records, notifications, Range
 * headers on the server's requests, and saved files compared byte for byte with what was served.
 */
package com.obralix.videodownloader.ui.tab_downloading;

import static com.obralix.videodownloader.service.DownloadTestSupport.await;
import static com.obralix.videodownloader.service.DownloadTestSupport.notification;
import static com.obralix.videodownloader.service.DownloadTestSupport.runStartedServices;
import static com.obralix.videodownloader.service.DownloadTestSupport.save;
import static com.obralix.videodownloader.service.DownloadTestSupport.savedFile;
import static com.obralix.videodownloader.service.DownloadTestSupport.stored;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.service.DownloadService;
import com.obralix.videodownloader.service.DownloadTestSupport;
import com.obralix.videodownloader.ui.main.MainActivity;
import com.obralix.videodownloader.ui.tab_tab.TabTabChildView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TabDownloadingTest {

    /**
     * 400 KiB = 409600 bytes, about 0.39 of a megabyte, which is the total the progress regex
     * expects.
     */
    private static final int SIZE = 400 * 1024;
    /**
     * Created fresh for each test; tearDown shuts down its server.
     */
    private DownloadTestSupport host;
    /**
     * Stays null if a test fails before openApp, so tearDown only drives the lifecycle when it was
     * set.
     */
    private ActivityController<MainActivity> main;
    private TabDownloadingFragment tab;

    @Before
    public void setUp() throws Exception {
        host = new DownloadTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        ShadowLooper.idleMainLooper();
        if (main != null) {
            // Takes the activity through the rest of its lifecycle before the server shuts down.
            main.pause().stop().destroy();
        }
        host.server.shutdown();
    }

    @Test
    public void listFollowsDownloadLiveUntilComplete() throws Exception {
        DownloadItem item = save(host.serve("clip.mp4", SIZE, "slow"));
        openApp(1);
        assertEquals("clip.mp4", text(0, R.id.tv_title));
        // Before the service is started, the row's progress field shows the pause label.
        assertEquals(string(R.string.lbl_pause), text(0, R.id.tv_progress));

        DownloadService.startDownload(RuntimeEnvironment.getApplication(), item);
        runStartedServices();

        // While running, the progress reads "<done>Mb/0.39Mb".
        await(() -> text(0, R.id.tv_progress).matches("[0-9.]+Mb/0\\.39Mb"));
        // The download badge counts the one in-flight download and the activity holds a badge view
        // for it.
        assertEquals(1, DataManager.getInstance().getDataStore().getBadgerDownload());
        assertNotNull(main.get().downloadingBadge);
        // The row leaves the list once the download completes, then the badge returns to zero and
        // the empty view shows.
        await(() -> list().getAdapter().getItemCount() == 0);
        assertEquals(string(R.string.msg_download_success), toastText());
        assertTrue(stored(item).isComplete());
        assertEquals(0, DataManager.getInstance().getDataStore().getBadgerDownload());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void failedDownloadRowShowsErrorIcon() throws Exception {
        // Points at a path the server was not told to serve, so the download ends with status 5
        // and the server-error label.
        DownloadItem item = save(new DownloadItem("gone.mp4", "gone", host.server.url("/gone.mp4").toString(),
                DownloadTestSupport.PAGE_URL, false));
        openApp(1);

        // On a row that is not running, the pause button starts the download.
        row(0).findViewById(R.id.btn_pause).performClick();
        runStartedServices();

        await(() -> stored(item).getStatus() == 5);
        await(() -> string(R.string.lbl_server_error).equals(text(0, R.id.tv_progress)));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_error).getVisibility());
    }

    @Test
    public void pauseAndResumeOneContinuesFromBytesOnDisk() throws Exception {
        DownloadItem item = save(host.serve("clip.mp4", SIZE, "slow"));
        openApp(1);

        row(0).findViewById(R.id.btn_pause).performClick();
        runStartedServices();
        await(() -> text(0, R.id.tv_progress).endsWith("Mb"));
        // The button's icon is tinted white, so it sits on a coloured background, not the white row.
        GradientDrawable behindIcon = (GradientDrawable) row(0).findViewById(R.id.btn_pause).getBackground();
        assertNotEquals(Color.WHITE, behindIcon.getColor().getDefaultColor());
        // Waits over a second between taps, because a second tap within a second is ignored.
        Thread.sleep(1100);
        row(0).findViewById(R.id.btn_pause).performClick();
        runStartedServices();
        // Status 2 and the pause label mark the paused row.
        await(() -> stored(item).getStatus() == 2 && string(R.string.lbl_pause).equals(text(0, R.id.tv_progress)));
        Thread.sleep(1100);
        row(0).findViewById(R.id.btn_pause).performClick();
        runStartedServices();

        await(() -> list().getAdapter().getItemCount() == 0);
        // The first request has no Range header; the resume sends "bytes=N-", parsed to N, which
        // must lie strictly between 0 and SIZE.
        assertNull(host.server.takeRequest().getHeader("Range"));
        String range = host.server.takeRequest().getHeader("Range");
        int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
        assertTrue(range, from > 0 && from < SIZE);
        // Exactly two requests, and the joined file equals the served body byte for byte.
        assertEquals(2, host.server.getRequestCount());
        assertArrayEquals(host.body("clip.mp4"), Files.readAllBytes(savedFile(item).toPath()));
    }

    @Test
    public void secondPauseTapWithinASecondIsIgnored() throws Exception {
        save(host.serve("clip.mp4", 1024, "fast"));
        openApp(1);
        // Drains services started on open, so the queue below holds only what the taps started.
        runStartedServices();

        row(0).findViewById(R.id.btn_pause).performClick();
        // Two taps back to back, well within a second of each other.
        row(0).findViewById(R.id.btn_pause).performClick();

        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.obralix.videodownloader:action_download", first.getAction());
        // Only one service intent was recorded for the two taps.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void cancelOneRemovesRowRecordAndNotification() throws Exception {
        DownloadItem item = save(host.serve("clip.mp4", SIZE, "slow"));
        openApp(1);
        row(0).findViewById(R.id.btn_pause).performClick();
        runStartedServices();
        // Waits for the notification and running status 1 before cancelling.
        await(() -> notification(item) != null && stored(item).getStatus() == 1);

        row(0).findViewById(R.id.btn_cancel).performClick();
        confirmDialog();
        runStartedServices();

        await(() -> notification(item) == null);
        assertEquals(0, list().getAdapter().getItemCount());
        // The record is deleted and the repository's id map is empty.
        assertNull(stored(item));
        assertTrue(DataManager.getInstance().getRepository().fetchMapIds().blockingFirst().isEmpty());
        // After a short wait the server still saw a single request, so the cancelled download did
        // not reconnect.
        Thread.sleep(300);
        assertEquals(1, host.server.getRequestCount());
    }

    @Test
    public void cancellingStartsTheNextQueuedDownload() throws Exception {
        // Eight paused records (status 2) pointing at port 9 fill the list next to the running
        // one.
        for (int i = 0; i < 8; i++) {
            DownloadItem other = new DownloadItem("old" + i + ".mp4", "old" + i, "http://127.0.0.1:9/old.mp4",
                    DownloadTestSupport.PAGE_URL, false);
            other.setStatus(2);
            save(other);
        }
        DownloadItem running = save(host.serve("clip.mp4", SIZE, "slow"));
        openApp(9);
        DownloadService.startDownload(RuntimeEnvironment.getApplication(), running);
        runStartedServices();
        await(() -> stored(running).getStatus() == 1);
        DownloadItem queued = save(host.serve("next.mp4", 1024, "fast"));
        DownloadService.startDownload(RuntimeEnvironment.getApplication(), queued);
        runStartedServices();
        // Started while the other download runs, the new one waits with status 8.
        await(() -> stored(queued).getStatus() == 8);

        row(0).findViewById(R.id.btn_cancel).performClick();
        confirmDialog();
        runStartedServices();

        // After the cancel the waiting download runs to status 3 and its file matches the served
        // body.
        await(() -> stored(queued).getStatus() == 3);
        assertArrayEquals(host.body("next.mp4"), Files.readAllBytes(savedFile(queued).toPath()));
    }

    @Test
    public void pauseAllThenResumeAll() throws Exception {
        DownloadItem first = save(host.serve("one.mp4", SIZE, "slow"));
        DownloadItem second = save(host.serve("two.mp4", SIZE, "slow"));
        openApp(2);
        DownloadService.startDownload(RuntimeEnvironment.getApplication(), first);
        DownloadService.startDownload(RuntimeEnvironment.getApplication(), second);
        runStartedServices();
        await(() -> stored(first).getStatus() == 1 && stored(second).getStatus() == 1);

        // Pause all brings both to status 2; resume all then finishes both.
        menu(R.id.ll_pause_all);
        await(() -> stored(first).getStatus() == 2 && stored(second).getStatus() == 2);
        menu(R.id.ll_resume_all);

        await(() -> list().getAdapter().getItemCount() == 0);
        // Four requests: two first starts without Range and two resumes with it.
        int ranges = 0;
        for (int i = 0; i < 4; i++) {
            ranges += host.server.takeRequest().getHeader("Range") != null ? 1 : 0;
        }
        assertEquals(2, ranges);
        assertArrayEquals(host.body("one.mp4"), Files.readAllBytes(savedFile(first).toPath()));
        assertArrayEquals(host.body("two.mp4"), Files.readAllBytes(savedFile(second).toPath()));
    }

    @Test
    public void cancelAllClearsListRecordsAndNotifications() throws Exception {
        DownloadItem first = save(host.serve("one.mp4", SIZE, "slow"));
        DownloadItem second = save(host.serve("two.mp4", SIZE, "slow"));
        openApp(2);
        DownloadService.startDownload(RuntimeEnvironment.getApplication(), first);
        DownloadService.startDownload(RuntimeEnvironment.getApplication(), second);
        runStartedServices();
        await(() -> notification(first) != null && notification(second) != null);

        tab.getView().findViewById(R.id.iv_more).performClick();
        popupRow(R.id.ll_cancel_all).performClick();
        confirmDialog();
        runStartedServices();

        // Waits until the list is empty and the repository counts no incomplete downloads.
        await(() -> list().getAdapter().getItemCount() == 0 && DataManager.getInstance().getRepository()
                .countIncompleteDownloads() == 0);
        assertTrue(DataManager.getInstance().getRepository().fetchMapIds().blockingFirst().isEmpty());
        // A short wait and a looper drain let late notification updates land before checking that
        // none remain.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(notification(first));
        assertNull(notification(second));
        // Two requests only: neither download was restarted.
        assertEquals(2, host.server.getRequestCount());
    }

    @Test
    public void rowReusedForAWaitingDownloadShowsPauseButton() throws Exception {
        // Listed newest first: ten paused downloads above ten waiting ones.
        for (int i = 0; i < 20; i++) {
            DownloadItem other = new DownloadItem("old" + i + ".mp4", "old" + i, "http://127.0.0.1:9/old.mp4",
                    DownloadTestSupport.PAGE_URL, false);
            // The first ten get status 8 and the last ten status 2; listed newest first, positions
            // 10–19 hold the waiting ones.
            other.setStatus(i < 10 ? 8 : 2);
            save(other);
        }
        openApp(20);

        // Scrolls to the bottom in 40-pixel steps so lower rows bind into recycled holders.
        while (list().canScrollVertically(1)) {
            list().scrollBy(0, 40);
        }

        for (int position = 10; position < 20; position++) {
            // Only rows bound at the bottom are checked; each waiting row must show the ic_pause
            // icon.
            if (row(position) != null) {
                ImageView button = row(position).findViewById(R.id.btn_pause);
                assertEquals(R.drawable.ic_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void menuOnEmptyListOnlyTellsSo() throws Exception {
        // With zero rows, openApp waits only for an empty adapter.
        openApp(0);
        tab.getView().findViewById(R.id.iv_more).performClick();
        assertEquals(string(R.string.msg_no_video_in_list), toastText());
        // The menu on an empty list shows a toast and no popup at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void webButtonOpensSourcePageInNewBrowserTab() throws Exception {
        save(host.serve("clip.mp4", 1024, "fast"));
        openApp(1);

        row(0).findViewById(R.id.btn_web).performClick();
        // The page opens asynchronously, so the view tree is polled until a tab for the source
        // page appears.
        await(() -> pageView(main.get().getWindow().getDecorView()) != null);

        // The pager switches to its first page, which holds the browser tab.
        assertEquals(0, ((ViewPager) main.get().findViewById(R.id.pager_main)).getCurrentItem());
        TabTabChildView page = pageView(main.get().getWindow().getDecorView());
        assertEquals(DownloadTestSupport.PAGE_URL, shadowOf(webView(page)).getLastLoadedUrl());
    }

    private void openApp(int rows) throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Takes the TabDownloadingFragment from the activity's fragments; tab stays null if none
        // is attached.
        for (Object fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TabDownloadingFragment) {
                tab = (TabDownloadingFragment) fragment;
            }
        }
        // Waits for the adapter to hold exactly rows items and, when there are any, for row 0 to
        // be bound.
        await(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == rows
                && (rows == 0 || row(0) != null));
    }

    /**
     * Does not idle the looper; callers follow it with runStartedServices.
     */
    private static void confirmDialog() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private void menu(int rowId) {
        tab.getView().findViewById(R.id.iv_more).performClick();
        popupRow(rowId).performClick();
        // Runs any service started by the menu item.
        runStartedServices();
    }

    private View popupRow(int rowId) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(rowId);
    }

    private RecyclerView list() {
        return tab.getRecyclerView();
    }

    private View row(int position) {
        // Null for a position with no bound holder, such as one scrolled off screen.
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private String text(int position, int id) {
        View row = row(position);
        // Returns "" for an unbound row so await predicates keep polling instead of throwing.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String toastText() {
        // The app's toasts use a custom view, so the text comes from its tv_message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    private static TabTabChildView pageView(View view) {
        // Depth-first search for the first TabTabChildView whose tab link equals the source page
        // URL.
        if (view instanceof TabTabChildView && ((TabTabChildView) view).tabInfo != null
                && DownloadTestSupport.PAGE_URL.equals(((TabTabChildView) view).tabInfo.link)) {
            return (TabTabChildView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TabTabChildView found = pageView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static WebView webView(View view) {
        // Depth-first search returning the first WebView under the given view, or null.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
