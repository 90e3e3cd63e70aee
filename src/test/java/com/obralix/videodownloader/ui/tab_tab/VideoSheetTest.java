/*
 * Robolectric tests that drive a browser tab through finding a video, opening the format sheet
 * from the download button and acting on its rows, then check rows, toasts, dialogs, started
 * service intents and stored downloads. Before each test, startServers starts two MockWebServers
 * whose dispatchers read the volatile fields saveItOfflineAnswer and vimeoAnswers, so a test sets
 * these before Browser.open() to choose what the sites answer. The helpers visit, pagePlaying and
 * vimeoPage report a video the way a page would, through the tab's JavaScript bridge or through
 * resource loads. openSheet, waitForRows and the other wait helpers then let the main looper and
 * Browser.waitFor run until the sheet or service shows the expected state. stopServers idles the
 * looper, then stops the proxy, drops the certificate trust and shuts the file server.
 */
package com.obralix.videodownloader.ui.tab_tab;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.imagecache.DiskCache;
import com.obralix.videodownloader.ui.frm.BottomSheetFragment;
import com.obralix.videodownloader.ui.screen_player.ActivityVideoPlayer;
import com.obralix.videodownloader.ui.screen_player.PlaylistData;
import com.obralix.videodownloader.util.MediaUtils;
import com.obralix.videodownloader.util.VideoScripts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15-J18: a video found on a page, the format sheet, a download started from it (with the
 * re-download confirmation) and playing a video already downloaded. The video files are on a
 * local server; saveitoffline.com and player.vimeo.com are answered by a local https proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class VideoSheetTest {
    /**
     * The id 76979871 is the only one the sites dispatcher answers the config path for; any other
     * id, such as 5, gets a 404.
     */
    private static final String VIMEO_PAGE = "https://vimeo.com/76979871";
    private MockWebServer files;
    /**
     * Proxy returned by LocalHosts.startProxy; the tests read its received requests back with
     * LocalHosts.next to check which paths the app asked for and in which order.
     */
    private MockWebServer sites;
    /**
     * Built in startServers because it embeds URLs of the files server, which exist only once that
     * server is started.
     */
    private String vimeoConfig;
    /**
     * Body of every /process/ answer; volatile because the dispatcher reads it on the server's
     * thread while the test thread may have set it.
     */
    private volatile String saveItOfflineAnswer = "{\"error\":\"no_media_found\"}";
    /**
     * When false, the config path falls through to the 404 answer.
     */
    private volatile boolean vimeoAnswers = true;

    @Before
    public void startServers() throws Exception {
        files = new MockWebServer();
        files.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Example: "/v/720.mp4" gives 3,000,000 bytes and "/v/clip.mp4" gives 2048; the
                // sheet tests compare these counts through MediaUtils.formatFileSize.
                int size = request.getPath().endsWith("720.mp4") ? 3_000_000 : 2048;
                // Gives /page.mp4 the type text/html although its name ends in .mp4; the test that
                // loads it as a resource expects no row for it.
                String type = request.getPath().startsWith("/page") ? "text/html" : "video/mp4";
                MockResponse response = new MockResponse().setHeader("Content-Type", type);
                // A HEAD answer carries the Content-Length header and no body, so sizes can be
                // read without sending the file.
                if ("HEAD".equals(request.getMethod())) {
                    return response.setHeader("Content-Length", size);
                }
                // The body is size zero bytes, matching the length a HEAD request reports for the
                // same path.
                return response.setBody(new Buffer().write(new byte[size]));
            }
        });
        // Port 0 lets the system pick a free port on the loopback address.
        files.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // Player config with a 90-second duration and two progressive mp4 files, 360p before 720p;
        // the quality test expects 720p as row 0, so the sheet does not keep this order.
        vimeoConfig = "{\"video\":{\"title\":\"Big Buck Bunny\",\"duration\":90,\"thumbs\":{\"base\":\"" + files.url("/b.jpg") + "\"}},"
                + "\"request\":{\"files\":{\"progressive\":["
                + "{\"quality\":\"360p\",\"mime\":\"video/mp4\",\"url\":\"" + files.url("/v/360.mp4") + "\"},"
                + "{\"quality\":\"720p\",\"mime\":\"video/mp4\",\"url\":\"" + files.url("/v/720.mp4") + "\"}]}}}";
        // Trust is set before the proxy starts and before any tab connects;
        // siteWhoseCertificateIsNotTrustedIsNotAsked clears it to show no request then reaches the
        // proxy.
        LocalHosts.trustCertificate();
        sites = LocalHosts.startProxy(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matches the path the quality test expects first, "/process/?url=<encoded
                // page>&type=json".
                if (request.getPath().startsWith("/process/")) {
                    return new MockResponse().setBody(saveItOfflineAnswer);
                }
                if (request.getPath().equals("/video/76979871/config") && vimeoAnswers) {
                    return new MockResponse().setBody(vimeoConfig);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // The files are videos: the download lists read a frame of them for the thumbnail.
        ShadowMediaMetadataRetriever.addFrame(files.url("/v/clip.mp4").toString(), 1,
                Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers 1,000,000 for the block count, free blocks and available blocks of external
        // storage, so free-space reads there give a nonzero figure.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
    }

    @After
    public void stopServers() throws Exception {
        // Runs work still queued on the main looper while the servers are up, before they are
        // stopped.
        ShadowLooper.idleMainLooper();
        LocalHosts.stop(sites);
        // Pairs with trustCertificate in startServers so no trust carries into the next test.
        LocalHosts.clearTrust();
        files.shutdown();
    }

    private static TabTabChildView.VideoJsBridge bridge(TabTabChildView tab) {
        // The interface registered under the JavaScript name "browser"; tests call its methods as
        // the page's script would.
        return (TabTabChildView.VideoJsBridge) Browser.web(tab).getJavascriptInterface("browser");
    }

    private static void visit(TabTabChildView tab, String url) {
        tab.searchText.setText(url);
        // Fires the Go action on the address field as the keyboard would, then Browser.pageLoad is
        // called for the same URL.
        tab.searchText.onEditorAction(EditorInfo.IME_ACTION_GO);
        Browser.pageLoad(tab, url);
    }

    /** A page whose player reports a playing video through the injected script. */
    private TabTabChildView pagePlaying(Browser browser, String file) throws Exception {
        TabTabChildView tab = browser.tab();
        visit(tab, "https://www.example.org/watch");
        // The URL is form-encoded before it is passed, and the idle lets the tab act on the report
        // before the tab is returned.
        bridge(tab).getVideoData(URLEncoder.encode(files.url(file).toString(), "UTF-8"));
        ShadowLooper.idleMainLooper();
        return tab;
    }

    private static BottomSheetFragment openSheet(Browser browser, TabTabChildView tab) {
        // The click only posts the sheet's display, so the looper is idled before the fragment is
        // looked up by its tag.
        tab.fabDownload.performClick();
        ShadowLooper.idleMainLooper();
        BottomSheetFragment sheet = (BottomSheetFragment) browser.activity.getSupportFragmentManager()
                .findFragmentByTag("BottomSheetFragment");
        assertNotNull(sheet);
        return sheet;
    }

    private static View row(BottomSheetFragment sheet, int position) {
        RecyclerView list = sheet.viewList;
        // RecyclerView binds view holders only during layout, so the list is measured 1080 px wide
        // and at most 1920 px tall and laid out; a row past that height would have no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void waitForRows(final BottomSheetFragment sheet, final int count) {
        Browser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Until the list and its adapter are set, or while the count differs from the one
                // asked for, the condition is false.
                if (sheet.viewList == null || sheet.viewList.getAdapter() == null
                        || sheet.viewList.getAdapter().getItemCount() != count) {
                    return false;
                }
                for (int i = 0; i < count; i++) {
                    // A row counts only once its size view is visible; a matching item count alone
                    // is not enough.
                    if (row(sheet, i).findViewById(R.id.size).getVisibility() != View.VISIBLE) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Waits for the sheet's error view and checks it says no video was found. */
    private static void assertNotFound(Browser browser, final BottomSheetFragment sheet) {
        Browser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sheet.mError != null && sheet.mError.getVisibility() == View.VISIBLE;
            }
        });
        // Compares with the string resource, so the test does not depend on the wording in any one
        // language.
        assertEquals(browser.activity.getString(R.string.msg_video_not_found_a), sheet.mTextError.getText().toString());
    }

    private static String shownMessage() {
        // The download messages use a toast with its own view, so the text is read from its
        // tv_message view rather than with getTextOfLatestToast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    /** Waits for the download service to be asked for the file, as a fresh queued record. */
    private static void waitForDownloadStart(final Browser browser, final String url, final String fileName) {
        Browser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll counts only intents started since the last poll, so the wait ends on a
                // poll that finds exactly one matching start.
                return downloadsStarted(browser, url, fileName) == 1;
            }
        });
    }

    private static int downloadsStarted(Browser browser, String url, String fileName) {
        int started = 0;
        // Each getNextStartedService call takes the intent off the queue, so an intent is counted
        // once and a later call sees only newer ones.
        for (Intent service = shadowOf(browser.activity.getApplication()).getNextStartedService(); service != null;
                service = shadowOf(browser.activity.getApplication()).getNextStartedService()) {
            DownloadItem item = service.getParcelableExtra("extra_app_info");
            if ("com.obralix.videodownloader:action_download".equals(service.getAction())
                    && url.equals(item.getDownloadUrl()) && fileName.equals(item.getFileName())
                    && item.getStatus() == 8) {
                started++;
            }
        }
        return started;
    }

    /**
     * The Downloading list reads a frame of a new download for its thumbnail on an io thread;
     * waits for it (the frame is cached on disk) so that no read is left running.
     */
    private static void waitForThumbnail(String url) {
        // Checks for the file DiskCache keeps for this URL; it exists once the frame has been
        // written.
        final File cached = new DiskCache(RuntimeEnvironment.getApplication()).getFile(url);
        Browser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Moves the main looper's clock on by 20 ms per poll so that delayed posts can
                // run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return cached.exists();
            }
        });
    }

    private DownloadItem storedDownload(boolean complete) throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "Download/clip.mp4");
        // Creates an empty file at Download/clip.mp4 so the stored record's path names an existing
        // file.
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        DownloadItem item = new DownloadItem("clip.mp4", "clip", files.url("/v/clip.mp4").toString(),
                "https://www.example.org/watch", complete);
        item.setPath(video.getAbsolutePath());
        item.setStatus(complete ? 3 : 2);
        // blockingFirst waits for the insert before the page is visited, so the sheet can already
        // see this record when it opens.
        DataManager.getInstance().getRepository().insertDownload(item).blockingFirst();
        return item;
    }

    @Test
    public void playingVideoLightsTheDownloadButton() throws Exception {
        Browser browser = Browser.open();
        TabTabChildView tab = browser.tab();
        visit(tab, "https://www.example.org/watch");
        // The visit injects the play hook; the button is shown at once but stays disabled until a
        // video is reported.
        assertTrue(Browser.web(tab).scripts.contains(VideoScripts.SCRIPT_PLAY_HOOK));
        assertEquals(View.VISIBLE, tab.fabDownload.getVisibility());
        assertFalse(tab.fabDownload.isEnabled());

        bridge(tab).getVideoData(URLEncoder.encode(files.url("/v/clip.mp4").toString(), "UTF-8"));
        ShadowLooper.idleMainLooper();
        assertTrue(tab.fabDownload.isEnabled());
    }

    @Test
    public void directFileLinkOpensTheSheetAtOnceAndYoutubeIsNotOffered() throws Exception {
        Browser browser = Browser.open();
        TabTabChildView tab = browser.tab();
        visit(tab, "https://www.example.org/files");
        String file = files.url("/v/clip.mp4").toString();
        // The arguments are URL, user agent, an empty content disposition, MIME type and a length
        // of 2048, which the sheet shows as the size.
        Browser.web(tab).getDownloadListener().onDownloadStart(file, "UA", "", "video/mp4", 2048);
        ShadowLooper.idleMainLooper();
        BottomSheetFragment sheet = (BottomSheetFragment) browser.activity.getSupportFragmentManager()
                .findFragmentByTag("BottomSheetFragment");
        assertEquals("clip.mp4", sheet.mtitleVideo.getText().toString());
        assertEquals(MediaUtils.formatFileSize(2048), text(row(sheet, 0), R.id.size));
        // No request reached the files server, so the size came from the listener's length and not
        // from a HEAD request.
        assertEquals(0, files.getRequestCount());
        sheet.dismiss();
        ShadowLooper.idleMainLooper();

        visit(tab, "https://m.youtube.com/watch?v=abc");
        // On a YouTube page, even a video resource seen loading leads to the refusal toast and no
        // sheet.
        Browser.web(tab).getWebViewClient().onLoadResource(tab.webView, "https://r1.googlevideo.com/clip.mp4");
        tab.fabDownload.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(browser.activity.getString(R.string.web_disable_download), ShadowToast.getTextOfLatestToast());
        assertNull(browser.activity.getSupportFragmentManager().findFragmentByTag("BottomSheetFragment"));
    }

    /** A Vimeo page: its script reports the video id, and the player's stream is seen loading. */
    private static TabTabChildView vimeoPage(Browser browser) {
        TabTabChildView tab = browser.tab();
        visit(tab, VIMEO_PAGE);
        assertTrue(Browser.web(tab).scripts.toString().contains("getVimeoId"));
        // A stream resource load is reported before genIdDaily passes the video id and page URL.
        Browser.web(tab).getWebViewClient().onLoadResource(tab.webView, "https://skyfire.vimeocdn.com/1/master.m3u8");
        bridge(tab).genIdDaily("76979871", VIMEO_PAGE);
        ShadowLooper.idleMainLooper();
        return tab;
    }

    @Test
    public void vimeoVideoListsItsQualitiesWithSizes() throws Exception {
        Browser browser = Browser.open();
        TabTabChildView tab = vimeoPage(browser);
        assertTrue(tab.fabDownload.isEnabled());

        BottomSheetFragment sheet = openSheet(browser, tab);
        waitForRows(sheet, 2);
        // The config title is joined to "360p", the first progressive entry, while the rows start
        // with 720p; the duration of 90 gives "01 min, 30 sec".
        assertEquals("Big Buck Bunny-360p", sheet.mtitleVideo.getText().toString());
        assertEquals("01 min, 30 sec", sheet.mDurationVideo.getText().toString());
        assertEquals("720p", text(row(sheet, 0), R.id.res));
        assertEquals(MediaUtils.formatFileSize(3_000_000), text(row(sheet, 0), R.id.size));
        assertEquals("360p", text(row(sheet, 1), R.id.res));
        assertEquals(MediaUtils.formatFileSize(2048), text(row(sheet, 1), R.id.size));

        // The /process/ request comes before the config request, and the first request the files
        // server got is a HEAD.
        assertEquals("/process/?url=" + URLEncoder.encode(VIMEO_PAGE, "UTF-8") + "&type=json", LocalHosts.next(sites).getPath());
        assertEquals("/video/76979871/config", LocalHosts.next(sites).getPath());
        assertEquals("HEAD", files.takeRequest().getMethod());
    }

    @Test
    public void withoutThePlayerConfigTheLinksSeenOnThePageAreTriedThenNotFound() throws Exception {
        vimeoAnswers = false;
        Browser browser = Browser.open();
        TabTabChildView tab = browser.tab();
        visit(tab, VIMEO_PAGE);
        // Of these two loads, the test expects only /v/clip.mp4 to become a row, labelled "clip".
        Browser.web(tab).getWebViewClient().onLoadResource(tab.webView, files.url("/page.mp4").toString());
        Browser.web(tab).getWebViewClient().onLoadResource(tab.webView, files.url("/v/clip.mp4").toString());
        bridge(tab).genIdDaily("76979871", VIMEO_PAGE);
        BottomSheetFragment sheet = openSheet(browser, tab);
        waitForRows(sheet, 1);
        assertEquals("clip", text(row(sheet, 0), R.id.res));
        sheet.dismiss();
        ShadowLooper.idleMainLooper();

        // On a second page where only /page.mp4 is seen loading and the config is missing, the
        // sheet shows not found.
        visit(tab, "https://vimeo.com/5");
        Browser.web(tab).getWebViewClient().onLoadResource(tab.webView, files.url("/page.mp4").toString());
        bridge(tab).genIdDaily("5", "https://vimeo.com/5");
        assertNotFound(browser, openSheet(browser, tab));
    }

    @Test
    public void unreadableAnswerIsRetriedFiveTimesThenNotFound() throws Exception {
        // The body is HTML, not JSON.
        saveItOfflineAnswer = "<html>busy</html>";
        Browser browser = Browser.open();
        assertNotFound(browser, openSheet(browser, vimeoPage(browser)));
        int asked = 0;
        // Counts every request the proxy received, /process/ and config paths alike, by draining
        // LocalHosts.next until it gives null; six are expected in all.
        for (RecordedRequest request = LocalHosts.next(sites); request != null; request = LocalHosts.next(sites)) {
            asked++;
        }
        assertEquals(6, asked);
    }

    @Test
    public void downloadFromTheSheetStartsIt() throws Exception {
        final Browser browser = Browser.open();
        TabTabChildView tab = pagePlaying(browser, "/v/clip.mp4");
        BottomSheetFragment sheet = openSheet(browser, tab);
        waitForRows(sheet, 1);
        assertEquals("clip", text(row(sheet, 0), R.id.res));

        // The toast comes first; the service intent names clip.mp4, the last segment of the URL.
        row(sheet, 0).findViewById(R.id.btn_download).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(browser.activity.getString(R.string.msg_start_download), shownMessage());
        waitForDownloadStart(browser, files.url("/v/clip.mp4").toString(), "clip.mp4");
        waitForThumbnail(files.url("/v/clip.mp4").toString());
        // The wait for the thumbnail comes first, so no frame read is still running when the test
        // ends.
        assertEquals(1, DataManager.getInstance().getRepository().loadDownloads(false).size());
    }

    @Test
    public void chosenQualityDownloadsAsAVideoFile() throws Exception {
        Browser browser = Browser.open();
        BottomSheetFragment sheet = openSheet(browser, vimeoPage(browser));
        waitForRows(sheet, 2);
        row(sheet, 0).findViewById(R.id.btn_download).performClick();
        ShadowLooper.idleMainLooper();
        // Row 0 is 720p, so the intent names 720.mp4 from that URL.
        waitForDownloadStart(browser, files.url("/v/720.mp4").toString(), "720.mp4");
    }

    @Test
    public void downloadingAgainAsksFirst() throws Exception {
        Browser browser = Browser.open();
        storedDownload(true);
        TabTabChildView tab = pagePlaying(browser, "/v/clip.mp4");
        BottomSheetFragment sheet = openSheet(browser, tab);
        waitForRows(sheet, 1);
        // With a finished record for the same URL, the size column shows a warning instead of a
        // size.
        assertEquals(browser.activity.getString(R.string.warning_already_download), text(row(sheet, 0), R.id.size));

        row(sheet, 0).findViewById(R.id.btn_download).performClick();
        ShadowLooper.idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(browser.activity.getString(R.string.video_has_completed_warning), dialog.getContentView().getText().toString());
        // Checked before confirming: no start intent yet, so the dialog holds the download back
        // until its positive button.
        assertEquals(0, downloadsStarted(browser, files.url("/v/clip.mp4").toString(), "clip.mp4"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(browser.activity.getString(R.string.msg_start_download), shownMessage());
        waitForDownloadStart(browser, files.url("/v/clip.mp4").toString(), "clip.mp4");
        waitForThumbnail(files.url("/v/clip.mp4").toString());
        // The finished record goes; the new download keeps its row.
        assertTrue(DataManager.getInstance().getRepository().loadDownloads(true).isEmpty());
        assertEquals(1, DataManager.getInstance().getRepository().loadDownloads(false).size());
    }

    @Test
    public void downloadingAgainOneStillInTheListRestartsThatRecord() throws Exception {
        final Browser browser = Browser.open();
        // An unfinished record, so the dialog warns that it is already in the list rather than
        // already finished.
        final DownloadItem stored = storedDownload(false);
        BottomSheetFragment sheet = openSheet(browser, pagePlaying(browser, "/v/clip.mp4"));
        waitForRows(sheet, 1);
        row(sheet, 0).findViewById(R.id.btn_download).performClick();
        ShadowLooper.idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(browser.activity.getString(R.string.video_has_already_in_list_warning), dialog.getContentView().getText().toString());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(browser.activity.getString(R.string.msg_start_download), shownMessage());
        Browser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent service = shadowOf(browser.activity.getApplication()).getNextStartedService(); service != null;
                        service = shadowOf(browser.activity.getApplication()).getNextStartedService()) {
                    DownloadItem item = service.getParcelableExtra("extra_app_info");
                    // Each poll stops at the first cancel intent found; it must carry the stored
                    // record's id with restart set.
                    if ("com.obralix.videodownloader:action_cancel".equals(service.getAction())) {
                        return stored.getDownloadId().equals(item.getDownloadId()) && item.restart;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void viewButtonPlaysTheDownloadedVideo() throws Exception {
        Browser browser = Browser.open();
        DownloadItem stored = storedDownload(true);
        TabTabChildView tab = pagePlaying(browser, "/v/clip.mp4");
        BottomSheetFragment sheet = openSheet(browser, tab);
        waitForRows(sheet, 1);
        View view = row(sheet, 0).findViewById(R.id.btn_view);
        // The view button is shown for a finished record.
        assertEquals(View.VISIBLE, view.getVisibility());

        view.performClick();
        ShadowLooper.idleMainLooper();
        Intent player = shadowOf(browser.activity).getNextStartedActivity();
        assertEquals(ActivityVideoPlayer.class.getName(), player.getComponent().getClassName());
        PlaylistData playlist = player.getParcelableExtra("extra_playlist_video");
        // The player intent's current video has the stored file's path as its hash.
        assertEquals(stored.getPath(), playlist.getCurrentVideo().getHash());
    }

    @Test
    public void viewButtonOfADownloadStillInTheListOpensDownloading() throws Exception {
        Browser browser = Browser.open();
        storedDownload(false);
        TabTabChildView tab = pagePlaying(browser, "/v/clip.mp4");
        BottomSheetFragment sheet = openSheet(browser, tab);
        waitForRows(sheet, 1);
        // An unfinished record shows the in-list warning in the size column.
        assertEquals(browser.activity.getString(R.string.warrning_already_in_list), text(row(sheet, 0), R.id.size));

        row(sheet, 0).findViewById(R.id.btn_view).performClick();
        ShadowLooper.idleMainLooper();
        // The view button switches the main pager to page 2 instead of starting the player.
        assertEquals(2, ((ViewPager) browser.activity.findViewById(R.id.pager_main)).getCurrentItem());
    }

    @Test
    public void siteWhoseCertificateIsNotTrustedIsNotAsked() throws Exception {
        // Trust is dropped before the browser opens, so the app's https requests to the proxy are
        // not made.
        LocalHosts.clearTrust();
        Browser browser = Browser.open();
        assertNotFound(browser, openSheet(browser, vimeoPage(browser)));
        // The proxy received no request at all.
        assertNull(LocalHosts.next(sites));
    }

    @Test
    public void labelsWithoutDigitsAreListedAndThePageKeepsEveryLinkFound() throws Exception {
        // Two labels, one with digits and one without; both are expected as rows with the labels
        // shown as given.
        saveItOfflineAnswer = "{\"thumbnail\":\"\",\"title\":\"Clip\",\"urls\":["
                + "{\"label\":\"360p mp4\",\"id\":\"" + files.url("/v/360.mp4") + "\"},"
                + "{\"label\":\"(audio - no video) webm\",\"id\":\"" + files.url("/v/a.webm") + "\"}]}";
        Browser browser = Browser.open();
        TabTabChildView tab = vimeoPage(browser);
        BottomSheetFragment sheet = openSheet(browser, tab);
        waitForRows(sheet, 2);
        assertEquals("360p mp4", text(row(sheet, 0), R.id.res));
        assertEquals("(audio - no video) webm", text(row(sheet, 1), R.id.res));
        sheet.dismiss();
        ShadowLooper.idleMainLooper();

        // The player then reports the video it plays: its sheet is listed, and the page's two
        // links stay cached next to it.
        bridge(tab).getVideoData(URLEncoder.encode(files.url("/v/clip.mp4").toString(), "UTF-8"));
        waitForRows(openSheet(browser, tab), 1);
        // Three entries: the two links from the answer plus the clip the player reported.
        assertEquals(3, TabTabChildView.videoDataCache.get(VIMEO_PAGE).size());
    }
}
