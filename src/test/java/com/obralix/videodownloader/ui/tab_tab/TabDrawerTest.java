/*
 * Exercises the tab drawer beside the browser page: opening it from the tab counter, adding,
 * switching and closing tabs, the close dialog, the navigation buttons and the refusal of an
 * eleventh tab. After each click inside the drawer fragment, settle advances the main looper in
 * frame-sized steps and lets the drawer compute its scroll. Results are read from three places
 * that must agree: the views in the page's frame container, the tab counter and the tab rows saved
 * in the repository.
 */
package com.obralix.videodownloader.ui.tab_tab;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.BookmarkItem;
import com.obralix.videodownloader.pro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J14: the tab drawer of the browser page (new, switch, close, close others, the 10-tab limit).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class TabDrawerTest {

    /** ButterKnife takes clicks again from a runnable it posts; it must run before the next test. */
    @After
    public void letClicksThrough() {
        ShadowLooper.idleMainLooper();
    }

    private static Fragment drawer(Browser browser) {
        // The drawer is the child fragment of the page tagged Navigation; its view is looked up
        // again on every call.
        return browser.page.getChildFragmentManager().findFragmentByTag("Navigation");
    }

    private static void click(Browser browser, int id) {
        // Every drawer click is followed by settle, so the drawer has finished sliding before
        // anything is checked.
        drawer(browser).getView().findViewById(id).performClick();
        settle(browser);
    }

    /** Lets a second pass; the drawer slides as frames are drawn, which Robolectric does not do. */
    private static void settle(Browser browser) {
        // 60 steps of 16 ms make about 960 ms of looper time. computeScroll after each step
        // advances the drawer's slide, because no frames are drawn to do it.
        for (int i = 0; i < 60; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            browser.page.drawer.computeScroll();
        }
    }

    private static RecyclerView rows(Browser browser) {
        RecyclerView list = drawer(browser).getView().findViewById(R.id.rc_all_tab);
        // Nothing is laid out on its own here, so the list gets a fixed 800 by 2000 size. Without
        // the layout pass no view holders exist, and row() would get null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        return list;
    }

    private static View row(Browser browser, int position, int id) {
        // Finds the holder at the adapter position, then the child view with the given id inside
        // its row.
        return rows(browser).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static List<BookmarkItem> savedTabs() {
        return DataManager.getInstance().getRepository().fetchTabs().blockingFirst();
    }

    private static String shownMessage() {
        // The toasts here use a custom view, so the text is read from its tv_message child.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void newTabSwitchAndClose() {
        Browser browser = Browser.open();
        TabTabChildView first = browser.tab();
        // The counter shows how many tabs are open.
        assertEquals("1", first.tvNumber.getText().toString());

        first.tvNumber.performClick();
        settle(browser);
        assertTrue(browser.page.drawer.isDrawerOpen(Gravity.START));
        // Adding a tab puts its view last in the frame container, that is on top, and saves a
        // second tab row.
        click(browser, R.id.btn_add_new_tab);
        TabTabChildView second = browser.tab();
        assertTrue(second != first);
        assertEquals("2", second.tvNumber.getText().toString());
        assertEquals(second, browser.page.frameContainer.getChildAt(browser.page.frameContainer.getChildCount() - 1));
        assertEquals(2, savedTabs().size());
        assertEquals(2, rows(browser).getAdapter().getItemCount());

        browser.page.toggleDrawer();
        settle(browser);
        // Picking row 0 brings the first tab back on top, closes the drawer and moves the selected
        // flag in the saved rows.
        row(browser, 0, R.id.rootView).performClick();
        settle(browser);
        assertEquals(first, browser.tab());
        assertEquals(first, browser.page.frameContainer.getChildAt(browser.page.frameContainer.getChildCount() - 1));
        assertFalse(browser.page.drawer.isDrawerOpen(Gravity.START));
        assertTrue(savedTabs().get(0).selected);
        assertFalse(savedTabs().get(1).selected);

        // Closing the second tab removes its view and its row, and the counter drops to 1.
        row(browser, 1, R.id.imgClose).performClick();
        settle(browser);
        assertEquals(1, browser.page.frameContainer.getChildCount());
        assertEquals(first, browser.tab());
        assertEquals("1", first.tvNumber.getText().toString());
        assertEquals(1, savedTabs().size());
        assertEquals(1, rows(browser).getAdapter().getItemCount());

        // Opening a URL through the activity creates a new tab and loads the URL there, so the
        // saved tabs grow to two.
        browser.activity.openUrlInTab("https://www.example.org/from-history");
        settle(browser);
        assertEquals("https://www.example.org/from-history", Browser.web(browser.tab()).getLastLoadedUrl());
        assertEquals(2, savedTabs().size());
    }

    @Test
    public void eleventhTabIsRefused() {
        Browser browser = Browser.open();
        // The opening tab plus nine created ones make ten, the limit.
        for (int i = 0; i < 9; i++) {
            browser.page.createTab(null);
        }
        settle(browser);
        assertEquals(10, savedTabs().size());
        // The add button now only shows the limit toast; no tab row or view is added.
        click(browser, R.id.btn_add_new_tab);
        assertEquals(browser.activity.getString(R.string.max_tab_alert), shownMessage());
        assertEquals(10, savedTabs().size());
        assertEquals(10, browser.page.frameContainer.getChildCount());
    }

    private static void closeDialog(Browser browser, int choice) {
        click(browser, R.id.imgNaviMore);
        // The close dialog is a child fragment of the drawer, tagged Dialog.
        DialogFragment dialog = (DialogFragment) drawer(browser).getChildFragmentManager().findFragmentByTag("Dialog");
        dialog.getDialog().findViewById(choice).performClick();
        settle(browser);
    }

    @Test
    public void closeDialogClosesTheCurrentTabOrAllOthers() {
        Browser browser = Browser.open();
        browser.page.createTab(null);
        browser.page.createTab(null);
        browser.page.createTab(null);
        settle(browser);
        // Row 1 is selected, so closing the current tab removes one from the middle of the list.
        row(browser, 1, R.id.rootView).performClick();
        settle(browser);
        TabTabChildView closing = browser.tab();

        // After the current tab closes, another tab is put on top, at index 2 of the three left,
        // and the counter shows 3.
        closeDialog(browser, R.id.tvCloseCurrent);
        TabTabChildView chosen = browser.tab();
        assertTrue(chosen != closing);
        assertEquals(3, browser.page.frameContainer.getChildCount());
        assertEquals(3, savedTabs().size());
        assertEquals(chosen, browser.page.frameContainer.getChildAt(2));
        assertEquals("3", chosen.tvNumber.getText().toString());

        // Closing the others keeps only the chosen tab, both on screen and in the repository,
        // matched by row id.
        closeDialog(browser, R.id.tvCloseOther);
        assertEquals(1, browser.page.frameContainer.getChildCount());
        assertEquals(chosen, browser.tab());
        assertEquals("1", chosen.tvNumber.getText().toString());
        List<BookmarkItem> saved = savedTabs();
        assertEquals(1, saved.size());
        assertEquals(chosen.tabInfo.rowId, saved.get(0).rowId);
    }

    @Test
    public void homePreviousAndNextFollowTheActiveTab() {
        Browser browser = Browser.open();
        TabTabChildView tab = browser.tab();
        browser.page.toggleDrawer();
        settle(browser);
        // With no history, previous and next only show toasts, and the drawer stays open.
        click(browser, R.id.btn_previous);
        assertEquals(browser.activity.getString(R.string.go_back_site_alert), shownMessage());
        click(browser, R.id.btn_next);
        assertEquals(browser.activity.getString(R.string.go_next_site_alert), shownMessage());
        assertTrue(browser.page.drawer.isDrawerOpen(Gravity.START));

        // After two finished loads, previous calls goBack once and closes the drawer.
        Browser.pageLoad(tab, "https://www.example.org/1");
        Browser.pageLoad(tab, "https://www.example.org/2");
        click(browser, R.id.btn_previous);
        assertEquals(1, Browser.web(tab).getGoBackInvocations());
        assertFalse(browser.page.drawer.isDrawerOpen(Gravity.START));

        DataManager.getInstance().getDataStore().setHomePage("https://start.example/");
        browser.page.toggleDrawer();
        settle(browser);
        // Home loads the data store's home page in the current tab and closes the drawer.
        click(browser, R.id.btn_home);
        assertEquals("https://start.example/", Browser.web(tab).getLastLoadedUrl());
        assertFalse(browser.page.drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void closingTheLastTabPausesDownloadsAndLeaves() {
        Browser browser = Browser.open();
        // Closing the only tab finishes the activity and leaves no saved tabs.
        row(browser, 0, R.id.imgClose).performClick();
        settle(browser);
        assertTrue(browser.activity.isFinishing());
        assertTrue(savedTabs().isEmpty());
        boolean pauseAll = false;
        // All started services are drained, and at least one of them must carry the pause-all
        // action.
        for (Intent service = shadowOf(browser.activity.getApplication()).getNextStartedService(); service != null;
                service = shadowOf(browser.activity.getApplication()).getNextStartedService()) {
            pauseAll |= "com.obralix.videodownloader:action_pause_all".equals(service.getAction());
        }
        assertTrue(pauseAll);
    }
}
