/*
 * Drives MainActivity under Robolectric to the History tab's second page and checks the bookmark
 * list against the BOOKMARK table. Each test seeds rows through the repository, builds the
 * activity, switches to the history tab and its page 1, then acts on rows, popup items, dialogs
 * and the tab's selection toolbar. It reads back views, toasts, the clipboard, started intents and
 * SQL columns. The io scheduler is swapped for a trampoline so repository work runs on the calling
 * thread, and the main looper is idled after each UI action so posted work is done before the next
 * assertion.
 */
package com.obralix.videodownloader.ui.tab_history;

import static com.obralix.videodownloader.TestSupport.column;
import static com.obralix.videodownloader.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.Bookmark;
import com.obralix.videodownloader.data.models.BookmarkItem;
import com.obralix.videodownloader.data.models.RecentItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.main.MainActivity;
import com.obralix.videodownloader.ui.tab_history.history.EditBookmarkDialog;
import com.obralix.videodownloader.ui.tab_history.history.HistoryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;


/**
 * The History tab's Bookmark page, reached from MainActivity's bottom bar and the page tabs: the rows, their
 * popup menu, the edit dialog and the selection toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTabTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs every io-scheduled Rx task synchronously on the subscribing thread, so database
        // reads and writes finish before the looper is idled; tearDown resets it so the handler
        // does not carry over into other test classes.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Drains work still queued on the main looper before the Rx plugins go back to their
        // defaults.
        ShadowLooper.idleMainLooper();
        RxJavaPlugins.reset();
    }

    /**
     * Saves straight through the repository; the third argument is the time the list orders by, so
     * a larger value is listed higher.
     */
    private void bookmarked(String title, String link, long when) {
        DataManager.getInstance().getRepository().saveBookmark(new Bookmark(title, link, when));
    }

    /**
     * Each step posts work to the main looper, so it is idled after setup, after the bottom-bar
     * click that shows TabHistoryFragment, and after moving that fragment's ViewPager to page 1;
     * without the idles the fragment or the page views may not exist yet.
     */
    private void openBookmarkPage() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.nav_history).performClick();
        ShadowLooper.idleMainLooper();
        ((ViewPager) tab().getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches the activity's top-level fragments and throws AssertionError, so a missing tab
     * fails with a message rather than a NullPointerException.
     */
    private TabHistoryFragment tab() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabHistoryFragment) return (TabHistoryFragment) f;
        }
        throw new AssertionError("no history tab");
    }

    /**
     * Pages are told apart by their EXTRA_TYPE_HISTORY argument; these tests use 0 for the recent
     * page and 1 for the bookmark page.
     */
    private HistoryFragment page(int type) {
        for (Fragment f : tab().getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("EXTRA_TYPE_HISTORY") == type) return (HistoryFragment) f;
        }
        throw new AssertionError("no page " + type);
    }

    private RecyclerView list(int type) {
        return page(type).getView().findViewById(R.id.rl_history);
    }

    /**
     * Idles first so the adapter has bound the current data; findViewHolderForAdapterPosition
     * returns null for a row that is not laid out, which would fail here with a
     * NullPointerException.
     */
    private View row(int type, int position) {
        ShadowLooper.idleMainLooper();
        return list(type).findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks the row's more icon, then clicks the item with the given id in the content view of
     * the latest popup window the application showed.
     */
    private void clickPopup(int type, int rowPosition, int itemId) {
        row(type, rowPosition).findViewById(R.id.iv_more).performClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(itemId));
    }

    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the tv_message TextView inside the latest toast's view, so it only works for toasts
     * built with that layout.
     */
    private String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.tv_message);
    }

    /**
     * Asserts the main pager is on page 0, then returns the link of the selected browser tab: the
     * last selected one in fetch order, or null if none is selected.
     */
    private String openedTabLink() {
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager_main)).getCurrentItem());
        String link = null;
        for (BookmarkItem tab : DataManager.getInstance().getRepository().fetchTabs().blockingFirst()) {
            if (tab.isSelected()) link = tab.getLink();
        }
        return link;
    }

    @Test
    public void bookmarksAreListedNewestFirstAndOpenCopyShareAndDeleteWork() {
        // Times 1000 and 2000 make "New" the newer entry, so it is expected at position 0 and
        // "Old" at position 1.
        bookmarked("Old", "http://127.0.0.1/old", 1000);
        bookmarked("New", "http://127.0.0.1/new", 2000);
        openBookmarkPage();

        assertEquals("New", text(row(1, 0), R.id.tv_title));
        assertEquals("http://127.0.0.1/old", text(row(1, 1), R.id.tv_link));

        // Row 1 is "Old", so copy and share must carry its link and not the first row's.
        clickPopup(1, 1, R.id.ll_copy_link);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/old", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clickPopup(1, 1, R.id.ll_share_link);
        Intent send = started(activity, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1/old", send.getStringExtra(Intent.EXTRA_TEXT));

        // Deleting row 0 ("New") moves "Old" up to position 0, which is why every later action
        // uses row 0.
        clickPopup(1, 0, R.id.ll_delete_bookmark);
        assertEquals(activity.getString(R.string.lbl_confirm_delete), dialog().getContentView().getText().toString());
        tap(dialog().getActionButton(DialogAction.POSITIVE));
        assertEquals("[http://127.0.0.1/old]", column("SELECT link FROM BOOKMARK").toString());
        assertEquals(1, list(1).getAdapter().getItemCount());

        clickPopup(1, 0, R.id.ll_new_tab);
        assertEquals("http://127.0.0.1/old", openedTabLink());
        // Opening the new tab moved the main pager to the browser, so the history tab is selected
        // again before the row tap.
        activity.findViewById(R.id.nav_history).performClick();
        ShadowLooper.idleMainLooper();
        tap(row(1, 0));
        assertEquals("http://127.0.0.1/old", openedTabLink());
    }

    @Test
    public void aPageBookmarkedFromRecentShowsOnTopOfTheBookmarks() {
        bookmarked("Old", "http://127.0.0.1/old", 1000);
        DataManager.getInstance().getRepository()
                .saveRecent(new RecentItem(null, "Visited", "http://127.0.0.1/visited", 2000L)).blockingFirst();
        openBookmarkPage();
        ((ViewPager) tab().getView().findViewById(R.id.viewpager)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();

        // The add-bookmark item on row 0 of the recent page writes a bookmark, which is then
        // expected above "Old" on the bookmark page although it was saved second.
        clickPopup(0, 0, R.id.ll_add_bookmark);

        assertEquals(2, list(1).getAdapter().getItemCount());
        assertEquals("Visited", text(row(1, 0), R.id.tv_title));
    }

    @Test
    public void editingABookmarkSavesTitleAndLinkButNotEmptyFields() {
        bookmarked("Old title", "http://127.0.0.1/old", 1000);
        openBookmarkPage();

        clickPopup(1, 0, R.id.ll_edit_bookmark);
        // The edit dialog is looked up in the bookmark page's child fragment manager under the
        // dialog class's simple name.
        DialogFragment editor = (DialogFragment) page(1).getChildFragmentManager()
                .findFragmentByTag(EditBookmarkDialog.class.getSimpleName());
        View form = editor.getView();
        assertEquals("Old title", ((EditText) form.findViewById(R.id.et_edit_title)).getText().toString());

        ((EditText) form.findViewById(R.id.et_edit_title)).setText("");
        tap(form.findViewById(R.id.btn_save));
        assertEquals(activity.getString(R.string.txt_empty), toast());
        assertEquals("[Old title]", column("SELECT title FROM BOOKMARK").toString());
        assertTrue(editor.isAdded());

        ((EditText) form.findViewById(R.id.et_edit_title)).setText("New title");
        ((EditText) form.findViewById(R.id.et_link)).setText("http://127.0.0.1/new");
        tap(form.findViewById(R.id.btn_save));

        assertEquals(activity.getString(R.string.edit_bookmark_success), toast());
        assertEquals("[New title]", column("SELECT title FROM BOOKMARK").toString());
        assertEquals("[http://127.0.0.1/new]", column("SELECT link FROM BOOKMARK").toString());
        // A successful save dismisses the dialog, and the row shows the new title once the looper
        // has run.
        assertFalse(editor.isAdded());
        assertEquals("New title", text(row(1, 0), R.id.tv_title));
    }

    @Test
    public void selectedBookmarksAreDeletedAndSelectAllDeletesEverything() {
        bookmarked("A", "http://127.0.0.1/a", 1000);
        bookmarked("B", "http://127.0.0.1/b", 2000);
        bookmarked("C", "http://127.0.0.1/c", 3000);
        openBookmarkPage();
        View toolbar = tab().getView();

        // A long press selects the row and enters selection mode; row 2 is "A", the oldest, so
        // only "A" is deleted.
        row(1, 2).performLongClick();
        ShadowLooper.idleMainLooper();
        // The toolbar count is zero-padded to two digits, with "item" for one pick and "items" for
        // more.
        assertEquals("01 item", text(toolbar, R.id.tv_number_selected));
        tap(toolbar.findViewById(R.id.iv_delete));
        tap(dialog().getActionButton(DialogAction.POSITIVE));
        assertEquals("[http://127.0.0.1/b, http://127.0.0.1/c]",
                column("SELECT link FROM BOOKMARK ORDER BY link").toString());

        // With no pick, the first delete tap enters selection mode; select all then picks the two
        // remaining rows, and the confirmation uses lbl_confirm_delete_all.
        tap(toolbar.findViewById(R.id.iv_delete));
        tap(toolbar.findViewById(R.id.iv_select_all));
        assertEquals("02 items", text(toolbar, R.id.tv_number_selected));
        tap(toolbar.findViewById(R.id.iv_delete));
        assertEquals(activity.getString(R.string.lbl_confirm_delete_all), dialog().getContentView().getText().toString());
        tap(dialog().getActionButton(DialogAction.POSITIVE));
        assertTrue(column("SELECT link FROM BOOKMARK").isEmpty());
        // With no rows left, the page shows its empty-bookmark text.
        assertEquals(activity.getString(R.string.lbl_empty_bookmark),
                text(page(1).getView(), R.id.tv_content_empty));
    }
}
