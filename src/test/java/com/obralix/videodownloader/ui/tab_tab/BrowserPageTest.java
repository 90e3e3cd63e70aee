/*
 * Drives the browser page of an activity opened by Browser.open() the way a user would, with
 * clicks, typed text and editor actions. It then checks what the page's WebView was asked to load,
 * what the data store and repository hold, and which intents, toasts and clipboard entries result.
 * Each test starts a local https proxy before it runs and stops it afterwards, so https requests
 * made through the JVM proxy settings get a local answer. Work posted to the main looper runs only
 * when the test idles it, so clicks and typing are followed by an idle before results are checked.
 */
package com.obralix.videodownloader.ui.tab_tab;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;

import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.BookmarkItem;
import com.obralix.videodownloader.data.models.RecentItem;
import com.obralix.videodownloader.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browser page of the main screen: opening sites (J9), browsing with history (J11), links
 * for other apps (J12) and the tab's More menu (J13).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class BrowserPageTest {

    private MockWebServer outside;

    /** Short words typed in the address bar are sent to Google for suggestions: a local server stands in. */
    @Before
    public void standInForOutsideHosts() throws Exception {
        // Every tunnelled request is answered with 404, so suggestion lookups fired while typing
        // get an error answer instead of going out to the network.
        outside = LocalHosts.startProxy(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    /** ButterKnife takes clicks again from a runnable it posts; it must run before the next test. */
    @After
    public void letClicksThrough() throws Exception {
        // Posted work runs while the page still exists. Only then are the proxy and its system
        // properties removed, so the next test starts without them.
        ShadowLooper.idleMainLooper();
        LocalHosts.stop(outside);
    }

    /**
     * Submits text the way the keyboard's Go key does: set the text, fire the editor action, then
     * idle the main looper so any load the page posts has run before the caller checks the
     * WebView.
     */
    private static void type(TabTabChildView tab, String text) {
        tab.searchText.setText(text);
        tab.searchText.onEditorAction(EditorInfo.IME_ACTION_GO);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensTileTypedAddressAndSearchQuery() {
        Browser browser = Browser.open();
        TabTabChildView tab = browser.tab();
        assertEquals(View.VISIBLE, tab.gvHomePage.getVisibility());

        // Robolectric draws no frames, so the grid gets a fixed 1080 by 1920 size and a layout
        // pass. Without them the RecyclerView has no view holders and
        // findViewHolderForAdapterPosition returns null.
        tab.gvHomePage.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tab.gvHomePage.layout(0, 0, 1080, 1920);
        // Clicking the site image of the tile at position 5 should load that tile's https address,
        // show the web view and hide the home grid.
        tab.gvHomePage.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.imgSite).performClick();
        assertEquals("https://www.vimeo.com", Browser.web(tab).getLastLoadedUrl());
        assertEquals(View.VISIBLE, tab.rlWebView.getVisibility());
        assertEquals(View.GONE, tab.gvHomePage.getVisibility());

        // A bare host is completed to a full address: "example.org" gets the http scheme and the
        // www prefix, and the bar shows the completed text.
        type(tab, "example.org");
        assertEquals("http://www.example.org", Browser.web(tab).getLastLoadedUrl());
        assertEquals("http://www.example.org", tab.searchText.getText().toString());

        // Text with a space is treated as a search: "funny cats" becomes funny%20cats in the q
        // parameter of the default engine's URL.
        type(tab, "funny cats");
        assertEquals("https://www.google.com/search?q=funny%20cats", Browser.web(tab).getLastLoadedUrl());
    }

    @Test
    public void searchUsesTheEngineChosenInSettings() {
        Browser browser = Browser.open();
        TabTabChildView tab = browser.tab();

        // The engine index is changed in the data store between submissions with no reopening, so
        // the page must read the setting at the moment each query is submitted.
        DataManager.getInstance().getDataStore().setSearchEngine(3);
        type(tab, "kittens in boxes");
        assertEquals("https://www.bing.com/search?q=kittens%20in%20boxes", Browser.web(tab).getLastLoadedUrl());

        DataManager.getInstance().getDataStore().setSearchEngine(0);
        // With index 0 the custom template is used, and the encoded query replaces its %s
        // placeholder.
        DataManager.getInstance().getDataStore().setCustomSearchEngine("https://find.example/?s=%s");
        type(tab, "kittens in boxes");
        assertEquals("https://find.example/?s=kittens%20in%20boxes", Browser.web(tab).getLastLoadedUrl());

        DataManager.getInstance().getDataStore().setSearchEngine(8);
        type(tab, "kittens in boxes");
        assertEquals("https://yandex.ru/touchsearch?text=kittens%20in%20boxes", Browser.web(tab).getLastLoadedUrl());
    }

    @Test
    public void visitedPageGoesToHistoryAndNamesTheTab() {
        Browser browser = Browser.open();
        TabTabChildView tab = browser.tab();
        final String url = "https://www.example.org/news";
        // Typing only asks the WebView to load; pageLoad then acts out the finished load so the
        // page records the visit.
        type(tab, url);
        Browser.pageLoad(tab, url);

        assertEquals(url, tab.tabInfo.link);
        assertEquals(url, tab.searchText.getText().toString());
        // Recents are polled until exactly one entry with this link exists, so the check does not
        // depend on when the save completes.
        Browser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<RecentItem> recents = DataManager.getInstance().getRepository().fetchRecents().blockingFirst();
                return recents.size() == 1 && url.equals(recents.get(0).getLink());
            }
        });
        // The open tab is also kept in the repository, named after the WebView's title.
        List<BookmarkItem> saved = DataManager.getInstance().getRepository().fetchTabs().blockingFirst();
        assertEquals(1, saved.size());
        assertEquals(url, saved.get(0).link);
        assertEquals(tab.webView.getTitle(), saved.get(0).name);
    }

    @Test
    public void openTabComesBackAfterRestart() {
        Browser browser = Browser.open();
        TabTabChildView tab = browser.tab();
        String url = "https://www.example.org/kept";
        type(tab, url);
        Browser.pageLoad(tab, url);
        // Pausing, stopping and destroying the activity must leave the tab's WebView state in a
        // cache file named after the tab's row id.
        browser.controller.pause().stop().destroy();

        File state = new File(RuntimeEnvironment.getApplication().getCacheDir(), "HistoryWebView/" + tab.tabInfo.rowId);
        assertTrue(state.exists());

        // A fresh activity brings back the same tab row and shows its address instead of the home
        // grid.
        TabTabChildView restored = Browser.open().tab();
        assertEquals(tab.tabInfo.rowId, restored.tabInfo.rowId);
        assertEquals(url, restored.searchText.getText().toString());
        assertEquals(View.GONE, restored.gvHomePage.getVisibility());
    }

    @Test
    public void refreshReloadsTheLastPageAndCancelStopsOrClears() {
        Browser browser = Browser.open();
        TabTabChildView tab = browser.tab();
        String url = "https://www.example.org/a";
        type(tab, url);
        Browser.pageLoad(tab, url);
        // The second address is typed but its load never finishes, so the last loaded page is
        // still the first one.
        type(tab, "https://www.example.org/b");

        // Refresh reloads the last finished page, not the text currently in the bar.
        tab.imgRefresh.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(url, Browser.web(tab).getLastLoadedUrl());

        // Starting a load puts the page in its loading state. The first cancel then stops loading
        // and keeps the typed address in the bar; a second cancel, with nothing loading, clears
        // the bar.
        Browser.web(tab).getWebViewClient().onPageStarted(tab.webView, url, null);
        tab.imgCancel.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://www.example.org/b", tab.searchText.getText().toString());
        tab.imgCancel.performClick();
        assertEquals("", tab.searchText.getText().toString());
    }

    @Test
    public void linksForOtherAppsLeaveTheBrowser() throws Exception {
        Browser browser = Browser.open();
        TabTabChildView tab = browser.tab();
        android.webkit.WebViewClient client = Browser.web(tab).getWebViewClient();
        while (shadowOf(browser.activity).getNextStartedActivity() != null) {
            // the storage permission prompt of the start
        }

        // The page handles a mailto link itself: it becomes an ACTION_SEND intent with the
        // recipient in the EXTRA_EMAIL array and the subject taken from the query string.
        assertTrue(client.shouldOverrideUrlLoading(tab.webView, "mailto:ann@mail.example?subject=Hello"));
        Intent mail = shadowOf(browser.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ann@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // For an intent: URI the test expects the target package to be kept, the explicit
        // component dropped and the browsable category added.
        assertTrue(client.shouldOverrideUrlLoading(tab.webView,
                "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;component=com.example.scanner/.Scan;end"));
        Intent app = shadowOf(browser.activity).getNextStartedActivity();
        assertEquals("com.example.scanner", app.getPackage());
        assertNull(app.getComponent());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));

        // An empty pdf file is created under external storage so the file link points at a file
        // that exists.
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/report.pdf");
        pdf.getParentFile().mkdirs();
        new FileOutputStream(pdf).close();
        // A local file link is opened in another app through a content URI under the app's file
        // provider authority, typed application/pdf.
        assertTrue(client.shouldOverrideUrlLoading(tab.webView, "file://" + pdf.getAbsolutePath()));
        Intent view = shadowOf(browser.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.obralix.videodownloader.pro.fileprovider", view.getData().getAuthority());

        // Ordinary https links return false, so the WebView loads them itself, and no activity is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(tab.webView, "https://www.example.org/"));
        assertNull(shadowOf(browser.activity).getNextStartedActivity());
    }

    /**
     * Opens the More popup and clicks the row with the given id. It checks that the click also
     * dismissed the popup, then runs the posted work.
     */
    private static void moreMenu(TabTabChildView tab, int row) {
        tab.imgMore.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(row).performClick();
        assertFalse(popup.isShowing());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void moreMenuBookmarksCopiesAndSharesThePage() {
        Browser browser = Browser.open();
        TabTabChildView tab = browser.tab();
        String url = "https://www.example.org/clip";
        type(tab, url);
        Browser.pageLoad(tab, url);

        // The first add stores the page as a bookmark. Adding the same link again only shows the
        // already-exists toast, leaving one bookmark.
        moreMenu(tab, R.id.ll_add_bookmark);
        assertEquals(browser.activity.getString(R.string.add_bookmark_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(DataManager.getInstance().getRepository().isBookmarked(url));
        moreMenu(tab, R.id.ll_add_bookmark);
        assertEquals(browser.activity.getString(R.string.add_bookmark_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DataManager.getInstance().getRepository().fetchBookmarks().blockingFirst().size());

        // Copy puts the loaded page's address as the first item of the primary clip.
        moreMenu(tab, R.id.ll_copy_link);
        ClipboardManager clipboard = (ClipboardManager) browser.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Share starts a chooser that wraps an ACTION_SEND intent carrying the address as
        // EXTRA_TEXT.
        moreMenu(tab, R.id.ll_share_link);
        Intent chooser = shadowOf(browser.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeTabHasNoLinkToKeepAndHomepageRowOpensTheHomePage() {
        Browser browser = Browser.open();
        TabTabChildView tab = browser.tab();

        // A fresh tab still on its home grid has no link, so add-bookmark and copy each only show
        // the link-empty toast and nothing is stored.
        moreMenu(tab, R.id.ll_add_bookmark);
        assertEquals(browser.activity.getString(R.string.link_empty), ShadowToast.getTextOfLatestToast());
        moreMenu(tab, R.id.ll_copy_link);
        assertEquals(browser.activity.getString(R.string.link_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(DataManager.getInstance().getRepository().fetchBookmarks().blockingFirst().isEmpty());

        // The homepage row loads the address saved in the data store and switches from the grid to
        // the web view.
        DataManager.getInstance().getDataStore().setHomePage("https://start.example/");
        moreMenu(tab, R.id.ll_homepage);
        assertEquals("https://start.example/", Browser.web(tab).getLastLoadedUrl());
        assertEquals(View.VISIBLE, tab.rlWebView.getVisibility());
    }
}
