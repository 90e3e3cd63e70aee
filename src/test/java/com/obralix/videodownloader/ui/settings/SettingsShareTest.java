/*
 * Checks where the settings screen's rate, report, share, more-apps, full-version and back rows
 * send the user. Each started activity intent is read from Robolectric's application shadow.
 * Installed apps are faked by registering ResolveInfo entries with the shadow PackageManager. The
 * more-apps lookup is answered by a local MockWebServer reached through HTTP proxy properties.
 * Each test opens its own SettingActivity and takes the started intents off the queue in order.
 */
package com.obralix.videodownloader.ui.settings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;

import com.obralix.videodownloader.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.obralix.videodownloader.ui.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J41: rate, report a problem, share the app, more apps, get the full version, back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsShareTest {

    /**
     * Takes the next started activity intent off the shadow's queue; null when nothing was
     * started.
     */
    private static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * A minimal ResolveInfo naming one activity, enough for the shadow PackageManager to report an
     * app that handles an intent.
     */
    private static ResolveInfo handler(String packageName, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activity;
        return info;
    }

    @Test
    public void rateOpensTheStoreListingOrTheWebPageWithoutAStore() {
        SettingActivity settings = open();
        click(settings, R.id.ll_rate);
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is tried first, built from this app's package name.
        assertEquals("market://details?id=com.obralix.videodownloader.pro", store.getDataString());

        // No store app: the same listing opens in a browser.
        String web = "https://play.google.com/store/apps/details?id=com.obralix.videodownloader.pro";
        // With activity checks on, starting an intent that no registered app handles fails; only
        // the web URL has a handler, so the store link fails and the web page opens instead.
        shadowOf(app()).checkActivities(true);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), handler("com.browser", "com.browser.Main"));
        click(settings, R.id.ll_rate);
        assertEquals(web, started().getDataString());
    }

    @Test
    public void reportProblemWritesToFeedbackWithDeviceInfo() {
        SettingActivity settings = open();
        click(settings, R.id.ll_report);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@videoapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject is the report label, a space, then the app name from the utility module's
        // resources.
        assertEquals(settings.getString(R.string.lbl_report_problem) + " "
                + settings.getString(com.utility.R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body carries a device-info section after its header line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("---- Device Info ----"));
    }

    @Test
    public void shareAppOffersOnlyInstalledShareApps() {
        SettingActivity settings = open();
        click(settings, R.id.ll_share_app);
        // With no share app installed, nothing is started.
        assertNull(started());

        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"),
                handler("com.twitter.android", "com.twitter.composer.ComposerActivity"));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"),
                handler("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"));
        click(settings, R.id.ll_share_app);
        Intent chooser = started();
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", first.getPackage());
        // The shared text is the app's store listing address.
        assertEquals("http://play.google.com/store/apps/details?id=com.obralix.videodownloader.pro",
                first.getStringExtra(Intent.EXTRA_TEXT));
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, others.length);
        assertEquals("com.google.android.gm", ((Intent) others[0]).getPackage());
    }

    @Test
    public void moreAppsOpensTheDeveloperPageTheServerNames() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The lookup goes out over plain HTTP, so these properties send it to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            SettingActivity settings = open();
            // A failed lookup still opens the store, on the built-in developer page.
            server.enqueue(new MockResponse().setResponseCode(500));
            click(settings, R.id.ll_more_app);
            // The lookup runs off the main thread, so the test waits until an activity start is
            // queued.
            await(() -> shadowOf(app()).peekNextStartedActivity() != null);
            assertEquals("market://developer?id=Example+Studio", started().getDataString());
            // The lookup names this app's package as app_id.
            assertEquals("GET http://linkapp.example/moreapp.php?app_id=com.obralix.videodownloader.pro HTTP/1.1",
                    server.takeRequest(1, TimeUnit.SECONDS).getRequestLine());
            // No dialog is left showing once the store link has started.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            server.enqueue(new MockResponse().setBody("{\"moreapp\":\"dev?id=Maker\"}"));
            click(settings, R.id.ll_more_app);
            await(() -> shadowOf(app()).peekNextStartedActivity() != null);
            assertEquals("market://dev?id=Maker", started().getDataString());
            // The page found is kept: no second lookup.
            click(settings, R.id.ll_more_app);
            assertEquals("market://dev?id=Maker", started().getDataString());
            // Three taps made two requests: after the failure the next tap asked again, and after
            // a success the page was reused.
            assertEquals(2, server.getRequestCount());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.shutdown();
        }
    }

    @Test
    public void fullVersionRowOpensTheProListingUnlessProIsInstalled() {
        SettingActivity settings = open();
        View fullVersion = settings.findViewById(R.id.ll_get_full_ver);
        assertEquals(View.VISIBLE, fullVersion.getVisibility());
        click(settings, R.id.ll_get_full_ver);
        // The full-version listing is this package's name with .pro appended.
        assertEquals("market://details?id=com.obralix.videodownloader.pro.pro", started().getDataString());
        click(settings, R.id.iv_back);
        // The back button finishes the settings screen.
        assertTrue(settings.isFinishing());

        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.obralix.videodownloader.pro.pro";
        // Once that package is installed, a fresh settings screen hides the row.
        shadowOf(app().getPackageManager()).installPackage(pro);
        assertEquals(View.GONE, open().findViewById(R.id.ll_get_full_ver).getVisibility());
    }
}
