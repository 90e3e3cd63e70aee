/*
 * Exercises the privacy rows of the settings screen: saving passwords and clearing history,
 * cookies and the cache. Each clear action opens a MaterialDialog that the answer helper confirms
 * or cancels. Success is read back from the message view of a custom toast. History is seeded
 * through DataManager's repository, with blockingFirst waiting on its Rx calls. It is then checked
 * both in the store and in the recent list of MainActivity's history tab.
 */
package com.obralix.videodownloader.ui.settings;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.RecentItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.main.MainActivity;
import com.obralix.videodownloader.ui.tab_history.TabHistoryFragment;
import com.obralix.videodownloader.ui.tab_history.history.HistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.obralix.videodownloader.ui.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J40: save passwords, clear history, cookies or cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPrivacyTest {

    /**
     * Presses the given button on the dialog shown last.
     */
    private static void answer(DialogAction action) {
        tap(latestDialog(MaterialDialog.class).getActionButton(action));
    }

    private static String toast() {
        // The toast has a custom view, so its text is read from tv_message inside that view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    /**
     * Searches the history tab's child pages for the one whose EXTRA_TYPE_HISTORY argument is 0
     * and returns its list; fails the test if there is none.
     */
    private static RecyclerView recentList(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof TabHistoryFragment) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (page.getArguments().getInt("EXTRA_TYPE_HISTORY") == 0) {
                        return ((HistoryFragment) page).getView().findViewById(R.id.rl_history);
                    }
                }
            }
        }
        throw new AssertionError("no recent page");
    }

    @Test
    public void clearHistoryInSettingsEmptiesTheRecentList() throws Exception {
        // blockingFirst waits for the save, so the app starts with exactly one recent item.
        DataManager.getInstance().getRepository()
                .saveRecent(new RecentItem(null, "Page", "https://page.example/", 1L)).blockingFirst();
        MainActivity main = startApp();
        // The history tab is opened so its pages exist when recentList searches for them.
        tap(main.findViewById(R.id.nav_history));
        assertEquals(1, recentList(main).getAdapter().getItemCount());
        SettingActivity settings = openFromBrowser(main);

        click(settings, R.id.ll_clear_history);
        // Cancelling leaves the stored item in place.
        answer(DialogAction.NEGATIVE);
        assertEquals(1, DataManager.getInstance().getRepository().fetchRecents().blockingFirst().size());

        click(settings, R.id.ll_clear_history);
        answer(DialogAction.POSITIVE);
        // The clear finishes off the main thread, so the test waits for the list to empty before
        // checking the store and the toast.
        await(() -> recentList(main).getAdapter().getItemCount() == 0);
        assertTrue(DataManager.getInstance().getRepository().fetchRecents().blockingFirst().isEmpty());
        assertEquals(settings.getString(R.string.clear_success), toast());
    }

    @Test
    public void savePasswordSwitchOrRowDecidesFormSavingInTheBrowser() {
        SettingActivity settings = open();
        SwitchCompat savePass = settings.findViewById(R.id.sw_save_pass);
        // Save passwords starts switched on.
        assertTrue(savePass.isChecked());
        // The switch and the row toggle the same setting: switch off, row on, row off again, each
        // time matching the stored value.
        tap(savePass);
        assertFalse(DataManager.getInstance().getDataStore().isSavePassword());
        click(settings, R.id.ll_save_pass);
        assertTrue(savePass.isChecked());
        assertTrue(DataManager.getInstance().getDataStore().isSavePassword());
        click(settings, R.id.ll_save_pass);
        assertFalse(savePass.isChecked());
        // A new screen reads the off value back from the store.
        assertFalse(open().<SwitchCompat>findViewById(R.id.sw_save_pass).isChecked());

        WebView page = startApp().findViewById(R.id.webView);
        // With the setting off, the browser's WebView has form-data saving turned off.
        assertFalse(page.getSettings().getSaveFormData());
    }

    @Test
    public void clearCookiesAsksFirst() {
        CookieManager.getInstance().setCookie("https://site.example/", "session=1");
        SettingActivity settings = open();
        click(settings, R.id.ll_clear_cookies);
        answer(DialogAction.NEGATIVE);
        // After a cancel the cookie is still there; after confirming, getCookie returns null.
        assertEquals("session=1", CookieManager.getInstance().getCookie("https://site.example/"));

        click(settings, R.id.ll_clear_cookies);
        answer(DialogAction.POSITIVE);
        assertNull(CookieManager.getInstance().getCookie("https://site.example/"));
        assertEquals(settings.getString(R.string.clear_success), toast());
    }

    /** (The test's name must not hold the kept folder's name: it is part of the cache path here.) */
    @Test
    public void clearCacheSparesTheWebViewHistoryFolder() throws Exception {
        // One file sits in an ordinary cache subfolder and one in HistoryWebView; clearing should
        // remove the first and keep the second.
        File cache = app().getCacheDir();
        File image = new File(cache, "thumbs/a.jpg");
        File kept = new File(cache, "HistoryWebView/state.bin");
        image.getParentFile().mkdirs();
        kept.getParentFile().mkdirs();
        // createNewFile returns true only for a newly made file, so both start out present.
        assertTrue(image.createNewFile() && kept.createNewFile());

        SettingActivity settings = open();
        click(settings, R.id.ll_clear_cached);
        answer(DialogAction.POSITIVE);
        // The thumbs folder itself is gone, not only the file inside it.
        assertFalse(image.getParentFile().exists());
        assertTrue(kept.exists());
        assertEquals(settings.getString(R.string.clear_success), toast());
    }
}
