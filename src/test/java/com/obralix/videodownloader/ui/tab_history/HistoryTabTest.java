/*
 * Checks the History tab's Recent page against the RECENT table by driving MainActivity under
 * Robolectric. Visits are stored through the repository first; each test then opens the activity,
 * clicks the history bottom-bar item, and works rows, popup items, the selection toolbar, dialogs
 * and EventBus posts. It asserts on views, toasts, the clipboard, started intents and SQL columns.
 * Io-scheduled Rx work runs inline through a trampoline, and the main looper is idled after each
 * action so UI updates land before the assertions. The last test registers the test object on the
 * default EventBus to catch exceptions raised by the presenter of a destroyed page.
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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.BookmarkItem;
import com.obralix.videodownloader.data.models.RecentItem;
import com.obralix.videodownloader.event.EventMessage;
import com.obralix.videodownloader.event.EventType;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.main.MainActivity;
import com.obralix.videodownloader.ui.tab_history.history.HistoryFragment;
import com.obralix.videodownloader.ui.tab_history.history.HistoryPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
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

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;


/**
 * The History tab's Recent page as the user reaches it from MainActivity's bottom bar: the visited pages the
 * browser stored, their popup menu, and the selection toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {
    /**
     * Kept so a test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity activity;
    /**
     * Filled by onSubscriberException only while this object is registered on the default
     * EventBus.
     */
    private final List<SubscriberExceptionEvent> failures = new ArrayList<>();

    @Before
    public void setUp() {
        // Makes repository io work finish inside the call that subscribes, so blockingFirst and
        // looper idles see completed writes; tearDown undoes it.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
        RxJavaPlugins.reset();
    }

    /** A visited page, stored the way the browser tab stores it. */
    private void visited(String title, String link, long when) {
        // blockingFirst waits until the save emits, so the row exists before the activity is built
        // or the next assertion runs.
        DataManager.getInstance().getRepository().saveRecent(new RecentItem(null, title, link, when)).blockingFirst();
    }

    /**
     * Leaves the history tab's pager on its first page, which the tests treat as the recent page.
     */
    private void openHistoryTab() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.nav_history).performClick();
        ShadowLooper.idleMainLooper();
    }

    private TabHistoryFragment tab() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabHistoryFragment) return (TabHistoryFragment) f;
        }
        throw new AssertionError("no history tab");
    }

    /**
     * The recent page is the child fragment whose EXTRA_TYPE_HISTORY argument is 0.
     */
    private RecyclerView list() {
        for (Fragment f : tab().getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("EXTRA_TYPE_HISTORY") == 0) {
                return ((HistoryFragment) f).getView().findViewById(R.id.rl_history);
            }
        }
        throw new AssertionError("no recent page");
    }

    private View row(int position) {
        ShadowLooper.idleMainLooper();
        // Idles first so the adapter has bound the latest data; a row that is not laid out gives
        // null here and fails with a NullPointerException.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private View toolbar(int id) {
        return tab().getView().findViewById(id);
    }

    /** Toolbar icons go through ButterKnife's debouncer, which lets the next tap through once the main looper runs. */
    private void tap(int id) {
        toolbar(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The row icon and the popup item are clicked back to back, and the looper is idled once after
     * both.
     */
    private void clickPopup(int rowPosition, int itemId) {
        row(rowPosition).findViewById(R.id.iv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(itemId).performClick();
        ShadowLooper.idleMainLooper();
    }

    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the latest dialog's positive button and idles so the delete and the list refresh run
     * before the caller asserts.
     */
    private void confirm() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.tv_message);
    }

    /**
     * Asserts the main pager moved to page 0, then returns the link of the last selected browser
     * tab in fetch order, or null.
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
    public void visitedPagesAreListedNewestFirstAndATapOpensOneInANewBrowserTab() {
        visited("Older", "http://127.0.0.1/older", 1000);
        visited("Newer", "http://127.0.0.1/newer", 2000);
        openHistoryTab();

        // Times 1000 and 2000 put "Newer" at position 0 and "Older" at position 1.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Newer", text(row(0), R.id.tv_title));
        assertEquals("http://127.0.0.1/newer", text(row(0), R.id.tv_link));
        assertEquals("Older", text(row(1), R.id.tv_title));

        // Outside selection mode, a row tap opens that row's link in a browser tab that becomes
        // selected.
        row(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://127.0.0.1/older", openedTabLink());
    }

    @Test
    public void theRowMenuCopiesSharesBookmarksAndOpensTheLink() {
        visited("Page", "http://127.0.0.1/page", 1000);
        openHistoryTab();

        // Besides filling the clipboard, the copy item shows the copy_link_success toast.
        clickPopup(0, R.id.ll_copy_link);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/page", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copy_link_success), toast());

        clickPopup(0, R.id.ll_share_link);
        // The chooser is found by its action; the SEND intent it wraps carries the link as
        // EXTRA_TEXT.
        Intent chooser = started(activity, Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://127.0.0.1/page", send.getStringExtra(Intent.EXTRA_TEXT));

        clickPopup(0, R.id.ll_add_bookmark);
        assertEquals(activity.getString(R.string.add_bookmark_successful), toast());
        assertEquals("[http://127.0.0.1/page]", column("SELECT link FROM BOOKMARK").toString());
        // Adding the same link again gives the add_bookmark_exist toast and no second row.
        clickPopup(0, R.id.ll_add_bookmark);
        assertEquals(activity.getString(R.string.add_bookmark_exist), toast());
        assertEquals(1, column("SELECT link FROM BOOKMARK").size());

        clickPopup(0, R.id.ll_new_tab_recent);
        assertEquals("http://127.0.0.1/page", openedTabLink());
    }

    @Test
    public void deletingOneEntryAsksFirstAndTheLastOneLeavesTheEmptyText() {
        visited("Kept", "http://127.0.0.1/kept", 1000);
        visited("Dropped", "http://127.0.0.1/dropped", 2000);
        openHistoryTab();

        // Row 0 is "Dropped" (time 2000), so confirming leaves only the "kept" link.
        clickPopup(0, R.id.ll_delete_recent);
        assertEquals(activity.getString(R.string.lbl_confirm_delete), dialog().getContentView().getText().toString());
        confirm();
        assertEquals("[http://127.0.0.1/kept]", column("SELECT link FROM RECENT").toString());
        assertEquals(1, list().getAdapter().getItemCount());

        clickPopup(0, R.id.ll_delete_recent);
        confirm();
        assertTrue(column("SELECT link FROM RECENT").isEmpty());
        // The empty view and its text are looked up in the list's parent, next to the list.
        View page = (View) list().getParent();
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_video_view).getVisibility());
        assertEquals(activity.getString(R.string.lbl_empty_recent), text(page, R.id.tv_content_empty));
    }

    @Test
    public void theListFollowsNewVisitsAndAClearedHistory() {
        visited("First", "http://127.0.0.1/first", 1000);
        openHistoryTab();

        // A visit saved while the page is open is expected at the top after one idle, without
        // reopening the tab.
        visited("Second", "http://127.0.0.1/second", 2000);
        ShadowLooper.idleMainLooper();
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Second", text(row(0), R.id.tv_title));

        // The recent table is cleared first and the EVENT_CLEAR_HISTORY event posted after it; the
        // list is then expected to have no rows.
        DataManager.getInstance().getRepository().clearTable(0).blockingFirst();
        EventBus.getDefault().post(new EventMessage(EventType.EVENT_CLEAR_HISTORY));
        ShadowLooper.idleMainLooper();
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void selectedEntriesAreDeletedThenSelectAllDeletesTheRest() {
        visited("A", "http://127.0.0.1/a", 1000);
        visited("B", "http://127.0.0.1/b", 2000);
        visited("C", "http://127.0.0.1/c", 3000);
        visited("D", "http://127.0.0.1/d", 4000);
        openHistoryTab();

        // With nothing picked, a delete tap enters selection mode and shows the count; row taps
        // then pick rows instead of opening them.
        tap(R.id.iv_delete);
        assertEquals(View.VISIBLE, toolbar(R.id.tv_number_selected).getVisibility());
        // Newest first, rows 0 and 2 are "D" (4000) and "B" (2000), so "A" and "C" remain.
        row(0).performClick();
        row(2).performClick();
        assertEquals("02 items", text(tab().getView(), R.id.tv_number_selected));
        tap(R.id.iv_delete);
        // Picking two rows uses lbl_confirm_delete_more, while one pick and select all use
        // lbl_confirm_delete and lbl_confirm_delete_all.
        assertEquals(activity.getString(R.string.lbl_confirm_delete_more), dialog().getContentView().getText().toString());
        confirm();
        assertEquals("[http://127.0.0.1/a, http://127.0.0.1/c]",
                column("SELECT link FROM RECENT ORDER BY link").toString());
        // After the delete, selection mode ends and the toolbar title shows again.
        assertEquals(View.VISIBLE, toolbar(R.id.tv_title).getVisibility());

        tap(R.id.iv_delete);
        tap(R.id.iv_select_all);
        assertEquals("02 items", text(tab().getView(), R.id.tv_number_selected));
        tap(R.id.iv_delete);
        assertEquals(activity.getString(R.string.lbl_confirm_delete_all), dialog().getContentView().getText().toString());
        confirm();
        assertTrue(column("SELECT link FROM RECENT").isEmpty());
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void selectionModeIsLeftByCancelBackOrAPageChangeAndNeedsAPick() {
        visited("A", "http://127.0.0.1/a", 1000);
        visited("B", "http://127.0.0.1/b", 2000);
        openHistoryTab();

        // Row 1 is "A", the older visit; a long press selects it and enters selection mode.
        row(1).performLongClick();
        assertEquals("01 item", text(tab().getView(), R.id.tv_number_selected));
        tap(R.id.iv_delete);
        assertEquals(activity.getString(R.string.lbl_confirm_delete), dialog().getContentView().getText().toString());
        // The negative button declines the delete; the count of two rows checked at the end shows
        // nothing was removed.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        tap(R.id.iv_cancel);
        assertEquals(View.VISIBLE, toolbar(R.id.tv_title).getVisibility());

        // The first tap enters selection mode; the second, with no pick, only shows
        // msg_no_recent_select.
        tap(R.id.iv_delete);
        tap(R.id.iv_delete);
        assertEquals(activity.getString(R.string.msg_no_recent_select), toast());
        // Back leaves selection mode instead of finishing the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, toolbar(R.id.tv_number_selected).getVisibility());
        assertFalse(activity.isFinishing());

        // Moving the history pager to page 1 also ends selection mode, so back on page 0 a tap
        // opens the row rather than selecting it.
        tap(R.id.iv_delete);
        ((ViewPager) toolbar(R.id.viewpager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, toolbar(R.id.tv_number_selected).getVisibility());
        ((ViewPager) toolbar(R.id.viewpager)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        row(0).performClick();
        ShadowLooper.idleMainLooper();
        // Row 0 is "B", the visit with time 2000.
        assertEquals("http://127.0.0.1/b", openedTabLink());
        assertEquals(2, column("SELECT link FROM RECENT").size());
    }

    @Test
    public void deleteOnAnEmptyHistoryOnlySaysSo() {
        openHistoryTab();

        // With no history, delete shows msg_no_history and does not enter selection mode.
        tap(R.id.iv_delete);

        assertEquals(activity.getString(R.string.msg_no_history), toast());
        assertEquals(View.GONE, toolbar(R.id.tv_number_selected).getVisibility());
    }

    /** EventBus keeps a subscriber's exception to itself and posts it as this event. */
    @Subscribe
    public void onSubscriberException(SubscriberExceptionEvent event) {
        failures.add(event);
    }

    @Test
    public void aClosedScreenNoLongerTakesAClearedHistory() {
        visited("Page", "http://127.0.0.1/page", 1000);
        openHistoryTab();
        assertEquals(1, list().getAdapter().getItemCount());
        // Takes the activity through pause, stop and destroy, so its fragments are torn down
        // before the event is posted.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();

        // Registering lets this object receive SubscriberExceptionEvent; unregistering in finally
        // keeps it off the process-wide default bus, even if post throws.
        EventBus.getDefault().register(this);
        try {
            EventBus.getDefault().post(new EventMessage(EventType.EVENT_CLEAR_HISTORY));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Fails only for an exception raised by a HistoryPresenter whose view is null, as after
        // the screen was destroyed; exceptions from other subscribers are ignored.
        for (SubscriberExceptionEvent failure : failures) {
            assertFalse("a closed page's presenter took the event", failure.causingSubscriber instanceof HistoryPresenter
                    && ((HistoryPresenter<?>) failure.causingSubscriber).getView() == null);
        }
    }
}
