/*
 * Checks the address bar's suggestion dropdown. Typed text is sent through the local https proxy
 * to a suggestion path, and the XML answer becomes rows; when offline, history supplies the rows
 * instead, and address-like or long text sends no request. The class-level methods make TLS
 * clients accept the local certificate for the whole class, while each test gets its own proxy,
 * started before it and stopped after it. Rows are built straight from the bar's adapter and
 * clicked to see what the WebView loads.
 */
package com.obralix.videodownloader.ui.tab_tab;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.support.v4.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.RecentItem;
import com.obralix.videodownloader.pro.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10: suggestions while typing in the address bar. Google suggest is answered by a local server
 * that is the JVM's https proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class SearchSuggestionTest {
    /**
     * Two suggestions in XML. The entity &amp; is decoded, so the second row must read "cats &
     * dogs".
     */
    private static final String SUGGEST_BODY = "<?xml version=\"1.0\"?><toplevel>"
            + "<CompleteSuggestion><suggestion data=\"cats\"/></CompleteSuggestion>"
            + "<CompleteSuggestion><suggestion data=\"cats &amp; dogs\"/></CompleteSuggestion></toplevel>";
    private MockWebServer google;

    @BeforeClass
    public static void trustLocalHosts() throws Exception {
        // Runs before any test, so TLS contexts built during the tests accept the local
        // certificate.
        LocalHosts.trustCertificate();
    }

    @AfterClass
    public static void forgetLocalHosts() {
        LocalHosts.clearTrust();
    }

    @Before
    public void startGoogle() throws Exception {
        // Every tunnelled request gets the same two-suggestion body, whatever its query.
        google = LocalHosts.startProxy(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(SUGGEST_BODY);
            }
        });
    }

    @After
    public void stopGoogle() throws Exception {
        // Posted work runs first; then the proxy properties are cleared and the server stops.
        ShadowLooper.idleMainLooper();
        LocalHosts.stop(google);
    }

    private static View row(TabTabChildView tab, int position) {
        // A fresh FrameLayout serves as the parent, so the adapter inflates a new row instead of
        // reusing one.
        return tab.searchText.getAdapter().getView(position, null, new FrameLayout(tab.getContext()));
    }

    @Test
    public void typingShowsGoogleSuggestionsAndAPickSearchesIt() throws Exception {
        final TabTabChildView tab = Browser.open().tab();
        // Setting the text alone, with no editor action, starts the lookup.
        tab.searchText.setText("cats");

        Browser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tab.searchText.getAdapter().getCount() == 2;
            }
        });
        // The recorded path shows the typed text sent as q alongside output=toolbar.
        RecordedRequest request = LocalHosts.next(google);
        assertEquals("/complete/search?output=toolbar&q=cats", request.getPath());
        View second = row(tab, 1);
        assertEquals("cats & dogs", ((android.widget.TextView) second.findViewById(R.id.tv_title)).getText().toString());

        second.findViewById(R.id.container).performClick();
        ShadowLooper.idleMainLooper();
        // Picking a suggestion searches it, with the space encoded as %20 and the & as %26.
        assertEquals("https://www.google.com/search?q=cats%20%26%20dogs", Browser.web(tab).getLastLoadedUrl());
    }

    @Test
    public void offlineSuggestsHistoryAndAddressesAskNothing() throws Exception {
        RecentItem visit = new RecentItem();
        visit.setLink("https://www.example.org/cats");
        visit.setTitle("Cat videos");
        visit.setCreatedAt(System.currentTimeMillis());
        final TabTabChildView tab = Browser.open().tab();
        // The visit is saved after the page opens and before any typing, so the history lookup can
        // find it.
        DataManager.getInstance().getRepository().saveRecent(visit).blockingFirst();

        ConnectivityManager connectivity = (ConnectivityManager) tab.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the page behave as offline, so only the history row appears.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tab.searchText.setText("cat");
        Browser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tab.searchText.getAdapter().getCount() == 1;
            }
        });
        View history = row(tab, 0);
        assertEquals("https://www.example.org/cats", ((android.widget.TextView) history.findViewById(R.id.tv_link)).getText().toString());
        // The current cursor is kept so the later wait can tell when a new history lookup has
        // replaced it.
        final Cursor shown = ((CursorAdapter) tab.searchText.getAdapter()).getCursor();
        history.findViewById(R.id.container).performClick();
        assertEquals("https://www.example.org/cats", Browser.web(tab).getLastLoadedUrl());
        Browser.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the address put in the bar is looked up in the history too
                return ((CursorAdapter) tab.searchText.getAdapter()).getCursor() != shown;
            }
        });

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Both texts are set back to back. Neither the address-like one nor the three-word one is
        // expected to send a request.
        tab.searchText.setText("https://ex");
        tab.searchText.setText("a long query");
        // The half-second sleep gives any background lookup time to run before the server is
        // checked.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // next waits up to a second; null confirms that no tunnelled request arrived.
        assertNull(LocalHosts.next(google));
        ListAdapter adapter = tab.searchText.getAdapter();
        assertEquals(0, adapter.getCount());
    }
}
