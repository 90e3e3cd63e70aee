/*
 * Checks that the homepage and search engine picked in settings reach the browser in MainActivity,
 * and that custom values typed in are stored and offered again. Each choice goes through a
 * CustomSlecteDialog list, followed for the custom row by a MaterialDialog text input. Results are
 * read from the settings labels, from AppPreferences in DataManager, and from the URL the
 * browser's WebView last loaded. The search test points HTTPS proxy properties at a local
 * MockWebServer, so suggestion requests made while typing go to it.
 */
package com.obralix.videodownloader.ui.settings;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.prefs.AppPreferences;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.main.MainActivity;
import com.obralix.videodownloader.ui.settings.dialog.CustomSlecteDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import static com.obralix.videodownloader.ui.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36 (homepage) and J37 (search engine). */
@RunWith(RobolectricTestRunner.class)
public class SettingsHomeSearchTest {

    /**
     * AppPreferences is the store the settings screen writes both choices to.
     */
    private static AppPreferences prefs() {
        return DataManager.getInstance().getDataStore();
    }

    /** Ticks a row of the CustomSlecteDialog shown under the tag and presses OK. */
    private static void choose(SettingActivity settings, int position) {
        // Positions count from the list's first row, which in both lists is the custom entry that
        // asks for an address.
        DialogFragment dialog = dialogFragment(settings, CustomSlecteDialog.class);
        View root = dialog.getView();
        tap(row(root, R.id.rl_items, position));
        tap(root.findViewById(R.id.btn_ok));
    }

    private static void enterInput(String text) {
        // The input is whichever dialog was shown last; the cast fails the test if it is not a
        // MaterialDialog.
        MaterialDialog input = latestDialog(MaterialDialog.class);
        input.getInputEditText().setText(text);
        tap(input.getActionButton(DialogAction.POSITIVE));
    }

    @Test
    public void homepageChosenInSettingsIsWhatTheBrowserHomeOpens() {
        MainActivity main = startApp();
        SettingActivity settings = openFromBrowser(main);
        // Video sites is the homepage label before any choice is made.
        assertEquals("Video sites", text(settings, R.id.tv_homepage));

        click(settings, R.id.ll_homepage);
        // Row 2 of the homepage list is the blank page.
        choose(settings, 2);
        assertEquals("Blank page", text(settings, R.id.tv_homepage));

        // The More menu's home row then loads about:blank in the browser's WebView.
        tap(openMoreMenu(main).getContentView().findViewById(R.id.ll_homepage));
        WebView web = main.findViewById(R.id.webView);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void customHomepageIsSavedAndPreselectedOnReturn() {
        SettingActivity settings = open();
        click(settings, R.id.ll_homepage);
        // The first row (custom page) asks for the address at once.
        tap(row(dialogFragment(settings, CustomSlecteDialog.class).getView(), R.id.rl_items, 0));
        // With no custom page saved yet, the input is prefilled with a default address.
        assertEquals("https://google.com", latestDialog(MaterialDialog.class).getInputEditText().getText().toString());
        enterInput("https://start.example/");
        assertEquals("https://start.example/", text(settings, R.id.tv_homepage));
        assertEquals("https://start.example/", prefs().getHomePage());

        // A fresh settings screen reads the saved page back: the label shows it and the custom row
        // is ticked.
        SettingActivity again = open();
        assertEquals("https://start.example/", text(again, R.id.tv_homepage));
        click(again, R.id.ll_homepage);
        View first = row(dialogFragment(again, CustomSlecteDialog.class).getView(), R.id.rl_items, 0);
        // The row view itself is the CheckBox, so its checked state is read directly.
        assertTrue(((CheckBox) first).isChecked());
    }

    @Test
    public void searchEngineChosenInSettingsIsWhatTheAddressBarSearches() throws Exception {
        MockWebServer server = new MockWebServer();
        QueueDispatcher dispatcher = new QueueDispatcher();
        // With fail-fast on, the server answers at once with a failure when nothing is queued, so
        // a request made while typing does not wait.
        dispatcher.setFailFast(true);
        server.setDispatcher(dispatcher);
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // Address-bar suggestions asked on typing reach this server, not the outside host.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        try {
            MainActivity main = startApp();
            SettingActivity settings = openFromBrowser(main);
            // Google is the engine label before any choice is made.
            assertEquals("Google", text(settings, R.id.tv_search_engine));

            click(settings, R.id.ll_search_engine);
            // Row 3 of the engine list is the one labelled Bing.
            choose(settings, 3);
            assertEquals("Bing", text(settings, R.id.tv_search_engine));

            TextView address = main.findViewById(R.id.searchText);
            address.setText("cats");
            // IME_ACTION_GO submits the address bar, turning plain words into a query on the
            // chosen engine.
            address.onEditorAction(EditorInfo.IME_ACTION_GO);
            WebView web = main.findViewById(R.id.webView);
            assertEquals("https://www.bing.com/search?q=cats", shadowOf(web).getLastLoadedUrl());
            // A CONNECT line is the tunnel request an HTTPS client sends through a proxy; the
            // timeout keeps the test from hanging if none arrives.
            assertEquals("CONNECT www.google.com:443 HTTP/1.1",
                    server.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS).getRequestLine());
        } finally {
            // The proxy properties are process-wide, so they are cleared even when an assertion
            // fails.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            server.shutdown();
        }
    }

    @Test
    public void customSearchUrlGetsTheQueryPlaceholder() {
        SettingActivity settings = open();
        click(settings, R.id.ll_search_engine);
        tap(row(dialogFragment(settings, CustomSlecteDialog.class).getView(), R.id.rl_items, 0));
        // The address is typed without a placeholder.
        enterInput("https://find.example/?q=");

        // Index 0 marks the custom engine, and the stored URL gains %s after the typed text to
        // mark where the query goes.
        assertEquals(0, prefs().getSearchEngine());
        assertEquals("https://find.example/?q=%s", prefs().getCustomSearchEngine());
        // The label shows the address as typed, without %s.
        assertEquals("https://find.example/?q=", text(settings, R.id.tv_search_engine));
        // Reopened, the label and the address offered for editing drop the placeholder.
        SettingActivity again = open();
        assertEquals("https://find.example/?q=", text(again, R.id.tv_search_engine));
        click(again, R.id.ll_search_engine);
        tap(row(dialogFragment(again, CustomSlecteDialog.class).getView(), R.id.rl_items, 0));
        assertEquals("https://find.example/?q=", latestDialog(MaterialDialog.class).getInputEditText().getText().toString());
    }
}
