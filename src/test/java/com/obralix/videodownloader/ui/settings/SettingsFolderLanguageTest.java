/*
 * Drives the settings screen under Robolectric through two flows: choosing the download folder
 * with the file picker, and choosing the app language. The folder tests create directories on the
 * emulated external storage and walk the picker's list. They then check both the screen label and
 * the location stored in DataManager's data store. The language tests route the app's plain-HTTP
 * country lookup to a local MockWebServer through system proxy properties. They blank the SIM and
 * network country codes, so the country comes from a queued reply or a SIM code a test sets. A
 * choice is then followed through the saved key, a pause-all service start and a MainActivity
 * restart in the new locale.
 */
package com.obralix.videodownloader.ui.settings;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.main.MainActivity;
import com.obralix.videodownloader.ui.picker.FilePickerDialog;
import com.obralix.videodownloader.util.MediaUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.obralix.videodownloader.ui.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J38 (download folder) and J39 (app language). */
@RunWith(RobolectricTestRunner.class)
public class SettingsFolderLanguageTest {

    /**
     * Started for each test on a free loopback port; tests queue the lookup's reply on it before
     * opening the language list.
     */
    private MockWebServer server;
    /**
     * The default locale at the start of the test, restored in tearDown because a language change
     * can alter the default for later tests.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        locale = Locale.getDefault();
        server = new MockWebServer();
        // Port 0 lets the system pick a free port; getPort() reads the real one back for the proxy
        // setting.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The country lookup's outside host is answered by the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // With both country codes blank, the language list depends on the lookup; one test sets a
        // SIM code to avoid it.
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso("");
        shadowOf(phone).setNetworkCountryIso("");
    }

    @After
    public void tearDown() throws Exception {
        // System properties are process-wide, so the proxy is cleared to keep it from reaching
        // other test classes.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
        Locale.setDefault(locale);
    }

    // ---- J38 ----

    private static View pickerRow(View picker, String name) {
        // Lays out each adapter position in turn and returns the first row whose title equals the
        // folder name, failing the test if none matches.
        RecyclerView list = picker.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static View openPicker(SettingActivity settings) {
        // The picker is opened only after both storage permissions have been granted to the
        // application.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(settings, R.id.ll_location);
        return dialogFragment(settings, FilePickerDialog.class).getView();
    }

    @Test
    public void folderPickedInSettingsBecomesTheDownloadFolder() {
        File clips = new File(Environment.getExternalStorageDirectory(), "Movies/Clips");
        // mkdirs returns true only when it created the folders, so this also proves Movies/Clips
        // did not exist yet.
        assertTrue(clips.mkdirs());
        SettingActivity settings = open();
        View picker = openPicker(settings);

        // Tapping a row's body enters that folder; below, tapping a row's checkbox ticks it
        // without entering.
        tap(pickerRow(picker, "Movies"));
        tap(pickerRow(picker, "Clips").findViewById(R.id.cb_select));
        // OK takes the ticked folder: the label, the stored location and the closed picker are all
        // checked.
        tap(picker.findViewById(R.id.btn_ok));

        assertEquals(clips.getAbsolutePath(), text(settings, R.id.tv_download_location));
        assertEquals(clips.getAbsolutePath(), DataManager.getInstance().getDataStore().getLocation());
        // dialogFragment returns null once no added picker fragment is left, which shows OK
        // dismissed it.
        assertNull(dialogFragment(settings, FilePickerDialog.class));
    }

    @Test
    public void backGoesUpInThePickerAndOkWithoutTickTakesTheShownFolder() {
        File root = Environment.getExternalStorageDirectory();
        assertTrue(new File(root, "Movies").mkdirs());
        SettingActivity settings = open();
        View picker = openPicker(settings);
        tap(pickerRow(picker, "Movies"));

        // Back while the picker shows Movies moves up one level to the storage root instead of
        // leaving the screen.
        settings.onBackPressed();
        assertEquals(root.getAbsolutePath(), ((TextView) picker.findViewById(R.id.tv_location)).getText().toString());
        // With nothing ticked, OK takes the folder the picker currently shows, here the root.
        tap(picker.findViewById(R.id.btn_ok));
        assertEquals(root.getAbsolutePath(), DataManager.getInstance().getDataStore().getLocation());

        // At the folder it started in, Back closes the picker, not the settings screen.
        openPicker(settings);
        settings.onBackPressed();
        // The looper runs so the dismissal completes before the fragment list is searched.
        ShadowLooper.idleMainLooper();
        assertNull(dialogFragment(settings, FilePickerDialog.class));
        assertTrue(!settings.isFinishing());
    }

    @Test
    public void storedFolderThatIsGoneFallsBackToTheDefault() {
        // This path does not exist on the emulated storage; on opening, the screen replaces it
        // with MediaUtils' default both on screen and in the store.
        DataManager.getInstance().getDataStore().setLocation("/gone/folder");
        SettingActivity settings = open();
        assertEquals(MediaUtils.getDownloadDirectory(), text(settings, R.id.tv_download_location));
        assertEquals(MediaUtils.getDownloadDirectory(), DataManager.getInstance().getDataStore().getLocation());
    }

    // ---- J39 ----

    /** Taps Language and waits for the list that the country lookup leads to. */
    private static MaterialDialog openLanguages(SettingActivity settings) throws Exception {
        // The previous dialog is remembered so the wait below ignores a list already shown, for
        // example by an earlier call in the same test.
        Dialog before = ShadowDialog.getLatestDialog();
        click(settings, R.id.ll_language);
        // The list appears only after the lookup, so the loop waits for a new MaterialDialog that
        // already has its items, idling the main looper between checks.
        await(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static int languageKeys() {
        // The number of language keys the app ships; a list with no country entry has this many
        // rows plus one for Auto.
        return app().getResources().getStringArray(R.array.key_language_support).length;
    }

    @Test
    public void languageChosenForTheLookedUpCountryRestartsTheAppInIt() throws Exception {
        // The queued body is the country code the lookup answers with.
        server.enqueue(new MockResponse().setBody("DE"));
        SettingActivity settings = open();
        MaterialDialog languages = openLanguages(settings);
        // The request went through the proxy, so its line carries the full absolute URL rather
        // than only a path.
        assertEquals("GET http://gsp1.apple.com/pep/gcc HTTP/1.1", server.takeRequest().getRequestLine());
        List<CharSequence> items = languages.getItems();
        // Auto and English come first, and the looked-up country's language sits at position 2.
        assertEquals("Auto", items.get(0).toString());
        assertEquals("English", items.get(1).toString());
        assertEquals("Deutsch", items.get(2).toString());

        tap(row(languages.getRecyclerView(), 2));
        tap(languages.getActionButton(DialogAction.POSITIVE));
        // Ticking row 2 and confirming saves that language's key, here de.
        assertEquals("de", LanguageHelper.getSavedLanguage(settings));

        // Three seconds of looper time run before the restart is checked; the app starts the
        // pause-all service, then MainActivity with CLEAR_TASK, and finishes settings.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("com.obralix.videodownloader:action_pause_all",
                shadowOf(app()).getNextStartedService().getAction());
        Intent restart = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());

        // Building MainActivity from the restart intent shows the saved language reaches its
        // resources' configuration.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("de", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void simCountryIsUsedWithoutAskingTheLookupAndItsDashedKeyCanBeChosen() throws Exception {
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // A SIM country is used directly: the entry at position 2 follows it and the server gets
        // no request.
        shadowOf(phone).setSimCountryIso("BR");
        SettingActivity settings = open();
        MaterialDialog languages = openLanguages(settings);
        assertEquals("Português (brasil)", languages.getItems().get(2).toString());
        assertEquals(0, server.getRequestCount());

        tap(row(languages.getRecyclerView(), 2));
        tap(languages.getActionButton(DialogAction.POSITIVE));
        // Keys may carry a region after a dash; pt-BR becomes a Locale with language pt and
        // country BR.
        assertEquals("pt-BR", LanguageHelper.getSavedLanguage(settings));
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(app()).getNextStartedService();
        Intent restart = shadowOf(app()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(new Locale("pt", "BR"), main.getResources().getConfiguration().getLocales().get(0));

        // Changing the SIM country changes the entry at position 2 on the next screen opened.
        shadowOf(phone).setSimCountryIso("TW");
        assertEquals("中文 (台灣)", openLanguages(open()).getItems().get(2).toString());
    }

    @Test
    public void failedLookupOrCountryWithoutLanguageStillListsEveryLanguage() throws Exception {
        SettingActivity settings = open();
        // A failed lookup ends in "US": Auto, English and the other languages, no country entry.
        server.enqueue(new MockResponse().setResponseCode(500));
        // keys + 1 rows: Auto plus every language key, with no separate country row.
        assertEquals(languageKeys() + 1, openLanguages(settings).getItems().size());
        // A country the app has no language for lists the same.
        server.enqueue(new MockResponse().setBody("SE"));
        // A second list on the same screen, after a country the app has no language for is queued.
        assertEquals(languageKeys() + 1, openLanguages(settings).getItems().size());
    }
}
