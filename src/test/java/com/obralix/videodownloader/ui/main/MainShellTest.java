/*
 * Checks MainActivity's shell under Robolectric. Each test seeds preferences or repository rows,
 * builds the activity through start(), which also drains the main looper, and then clicks views,
 * presses Back or reads dialogs and drawn canvases. setUp sends RxJava's io scheduler to
 * trampoline, so repository work and its subscribers finish on the calling thread before the next
 * line runs; resetRx undoes this after each test. Time moves only when idle advances the main
 * looper's clock. drawFrames and badgeText draw views onto throwaway bitmaps because Robolectric
 * draws nothing by itself.
 */
package com.obralix.videodownloader.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.database.DataRepository;
import com.obralix.videodownloader.data.models.BookmarkItem;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.data.prefs.AppPreferences;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.custom_view.BottomNavigationViewEx;
import com.obralix.videodownloader.ui.tab_downloading.TabDownloadingFragment;
import com.obralix.videodownloader.ui.tab_tab.TabTabChildView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3-J8: the main screen's bottom bar and badges, the intro slides, the pro offer, leaving with
 * Back, the ad stand-ins and the browser tabs restored on start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    /**
     * The shared DataManager data store; tests write open and badge counts here directly and read
     * them back after actions.
     */
    private AppPreferences prefs;
    private DataRepository repo;

    @Before
    public void setUp() {
        // With trampoline, insertDownload(...).subscribe() has stored its row before start() reads
        // it.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        prefs = DataManager.getInstance().getDataStore();
        repo = DataManager.getInstance().getRepository();
    }

    @After
    public void resetRx() {
        // Restores the default schedulers so later tests in the same process are not left on
        // trampoline.
        RxJavaPlugins.reset();
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle(0) runs the tasks already due without moving the clock.
        idle(0);
        return activity;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the drawer slide: Robolectric draws no frames by itself, so the window is drawn as the
     * time goes on.
     */
    private static void drawFrames(MainActivity activity) {
        // The bitmap size does not matter; the draw calls are what let the drawer's animation move
        // on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Five 200 ms steps advance one second of clock in total, with a draw after each step.
        for (int i = 0; i < 5; i++) {
            idle(200);
            activity.getWindow().getDecorView().draw(canvas);
        }
        idle(0);
    }

    /** The number the badge draws over a bottom-bar item, or null when none is drawn. */
    private static String badgeText(View itemView) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        itemView.draw(canvas);
        // The legacy canvas shadow records each drawText call, so the badge's number can be read
        // back as text.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            String text = drawn.getDrawnTextEvent(i).text;
            // Only digits alone or "99+" count, so item labels are skipped; the first match found
            // is returned.
            if (text.matches("\\d+|99\\+")) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void bottomBarSwitchesPagesShowsBadgesAndClearsTheCompleteOne() {
        // Two calls with 1 leave a complete count that the badge shows as "2" below.
        prefs.updateBadgerComplete(1);
        prefs.updateBadgerComplete(1);
        DownloadItem running = new DownloadItem("clip.mp4", "clip", "http://127.0.0.1/clip.mp4", "http://127.0.0.1/", false);
        // This status-1 row is what the Downloading item's badge counts as "1".
        running.setStatus(1);
        repo.insertDownload(running).subscribe();
        MainActivity activity = start();
        BottomNavigationViewEx bar = activity.findViewById(R.id.bnv_bottombar);
        ViewPager pager = activity.findViewById(R.id.pager_main);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        assertEquals("1", badgeText(bar.getBottomNavigationItemView(2)));
        assertEquals("2", badgeText(bar.getBottomNavigationItemView(3)));

        // Picking the Complete item moves the pager to 3, sets the stored count back to 0 and
        // removes its badge.
        bar.getBottomNavigationItemView(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(0, prefs.getBadgerComplete());
        assertNull(badgeText(bar.getBottomNavigationItemView(3)));
        bar.getBottomNavigationItemView(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        bar.getBottomNavigationItemView(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        bar.getBottomNavigationItemView(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        // Picking the browser item from another page switches pages without opening the drawer.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Browser tapped again while shown: the tab drawer opens.
        bar.getBottomNavigationItemView(0).performClick();
        // The drawer only reaches its open state once frames are drawn as the clock moves.
        drawFrames(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void howToOpensFourIntroSlidesThatSkipCloses() {
        MainActivity activity = start();
        // Robolectric records the started activity instead of running it, so IntroActivity is
        // built below from the recorded intent.
        activity.findViewById(R.id.btn_how_to).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class, intent).setup();
        IntroActivity intro = controller.get();
        idle(0);
        assertEquals(4, intro.getSlides().size());
        assertEquals(intro.getString(R.string.step_1), ((TextView) intro.findViewById(R.id.description)).getText().toString());
        // Rotated: the slide is made again from its saved state and still shows its text and image.
        intro = controller.recreate().get();
        idle(0);
        assertEquals(intro.getString(R.string.step_1), ((TextView) intro.findViewById(R.id.description)).getText().toString());
        // getCreatedFromResId tells which resource the shown drawable was loaded from.
        assertEquals(R.drawable.step_one, shadowOf(((ImageView) intro.findViewById(com.utility.R.id.image)).getDrawable()).getCreatedFromResId());
        intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void everyThirdStartOffersTheProVersionAndOkOpensItsStorePage() {
        // Starting from a count of 1: this start raises it to 2 and shows no dialog.
        prefs.setOpenCount(1);
        start();
        assertEquals(2, prefs.getOpenCount());
        assertNull(ShadowDialog.getLatestDialog());

        // The next start shows the offer and sets the count back to 0, so the offer appears on
        // every third start.
        MainActivity activity = start();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(0, prefs.getOpenCount());
        // OK closes the offer and starts a VIEW intent for the store page.
        offer.findViewById(R.id.btn_ok).performClick();
        assertFalse(offer.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.obralix.videodownloader.pro.pro", store.getDataString());
    }

    @Test
    public void noEndsTheProOfferForGood() {
        // With the count at 2, the very next start shows the offer.
        prefs.setOpenCount(2);
        start();
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.btn_no).performClick();
        assertFalse(offer.isShowing());
        assertFalse(prefs.isShowAskProDialog());

        // The same count would show the offer again; assertSame proves no new dialog was made
        // after No.
        prefs.setOpenCount(2);
        start();
        assertSame(offer, ShadowDialog.getLatestDialog());
    }

    /** The app's own exit dialog, checked by its message. */
    private static AlertDialog exitDialog(MainActivity activity) {
        // The latest dialog is checked by its message, so another dialog is not taken for the exit
        // dialog.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(activity.getString(R.string.msg_exit_app),
                ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        return exit;
    }

    @Test
    public void backClosesTheTabDrawerFirstThenAsksBeforeLeavingUnlessToldNotTo() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // A click on tvNumber opens the tab drawer.
        activity.findViewById(R.id.tvNumber).performClick();
        drawFrames(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The first Back only closes the open drawer and shows no dialog.
        activity.onBackPressed();
        drawFrames(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        AlertDialog exit = exitDialog(activity);
        // No exit ad: the ad slot stays hidden.
        assertEquals(View.GONE, exit.findViewById(R.id.ll_ads_container_exit).getVisibility());
        // Cancelling closes the dialog and the activity keeps running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(300);
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        exit = exitDialog(activity);
        ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).setChecked(true);
        // Ticking the box alone already turns the preference off, before the positive button is
        // pressed.
        assertFalse(prefs.isShowExitDialog());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertTrue(activity.isFinishing());

        // Clears the recorded dialogs so the null check below is about the new activity only.
        ShadowDialog.reset();
        MainActivity next = start();
        // With the exit dialog turned off, Back finishes the activity at once.
        next.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(next.isFinishing());
    }

    @Test
    public void backOnHistoryOrCompleteWithNothingSelectedAsksBeforeLeaving() {
        MainActivity activity = start();
        BottomNavigationViewEx bar = activity.findViewById(R.id.bnv_bottombar);
        // The same check runs on the History page and then on the Complete page.
        for (int page : new int[]{1, 3}) {
            bar.getBottomNavigationItemView(page).performClick();
            activity.onBackPressed();
            exitDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(300);
            // Clears the dismissed dialog so the next pass's exitDialog cannot find it and fail
            // its isShowing check.
            ShadowDialog.reset();
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void adStandInsShowNoAdAndTheScreenGoesOn() {
        MainActivity activity = start();
        // The ad controller's answer ran the start work: the pro-offer count moved on.
        assertEquals(1, prefs.getOpenCount());
        // The bottom banner slot stays hidden when no ad is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.fr_bottom_banner).getVisibility());
        // Advances the clock 2.5 s so any task posted with a delay in that span has run before the
        // Downloading page is checked.
        idle(2500);

        BottomNavigationViewEx bar = activity.findViewById(R.id.bnv_bottombar);
        bar.getBottomNavigationItemView(2).performClick();
        // Finds the Downloading page among the fragments; its adsEmpty view must be hidden.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TabDownloadingFragment) {
                assertEquals(View.GONE, fragment.getView().findViewById(R.id.adsEmpty).getVisibility());
            }
        }
    }

    @Test
    public void storedTabsComeBackWithTheSelectedOneOnTopAndLoadingItsPage() {
        BookmarkItem other = new BookmarkItem(null, "Other", "http://127.0.0.1:8080/other", 1L, false);
        BookmarkItem chosen = new BookmarkItem(null, "Chosen", "http://127.0.0.1:8080/chosen", 2L, true);
        // The chosen tab is saved before the other, so its place on screen follows its flag, not
        // the saving order.
        repo.saveTab(chosen);
        repo.saveTab(other);
        MainActivity activity = start();

        FrameLayout tabs = activity.findViewById(R.id.frameContainer);
        assertEquals(2, tabs.getChildCount());
        // Child 1 is the last child added, which a FrameLayout draws on top.
        TabTabChildView top = (TabTabChildView) tabs.getChildAt(1);
        assertEquals(chosen.getRowId(), top.tabInfo.getRowId());
        assertEquals("2", ((TextView) top.findViewById(R.id.tvNumber)).getText().toString());
        WebView page = top.findViewById(R.id.webView);
        // getLastLoadedUrl shows that the chosen tab's URL was passed to loadUrl.
        assertEquals("http://127.0.0.1:8080/chosen", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aTabsPageHistorySavedOnPauseIsRestoredOnTheNextStart() {
        BookmarkItem tab = new BookmarkItem(null, "Tab", "http://127.0.0.1:8080/first", 1L, true);
        repo.saveTab(tab);
        // The controller is kept so this first activity can be paused, which is when the page
        // history is saved.
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        ShadowWebView visited = shadowOf((WebView) before.get().findViewById(R.id.webView));
        // pushEntryToHistory makes the shadow WebView act as if both pages had been visited.
        visited.pushEntryToHistory("http://127.0.0.1:8080/first");
        visited.pushEntryToHistory("http://127.0.0.1:8080/second");
        before.pause().stop().destroy();

        MainActivity activity = start();
        WebView page = activity.findViewById(R.id.webView);
        // The restored page is the last history entry.
        assertEquals("http://127.0.0.1:8080/second", page.getUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.homePage).getVisibility());
        // Back goes back in the restored page history.
        activity.onBackPressed();
        // Back steps back through the restored history instead of offering to leave.
        assertEquals("http://127.0.0.1:8080/first", page.getUrl());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withNoStoredTabOneSelectedHomeTabIsStored() {
        start();
        // Under trampoline, blockingFirst returns the tabs that start() stored.
        List<BookmarkItem> stored = repo.fetchTabs().blockingFirst();
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).selected);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.home), stored.get(0).getName());
    }
}
