package com.obralix.videodownloader.ui.settings;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the settings screen as the app opens it: from the browser tab's "More" menu, or with the
 * intent that menu builds.
 */
final class SettingsScreens {

    private SettingsScreens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static MainActivity startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The browser's More menu → Settings, then the activity Android would start for that intent. */
    static SettingActivity openFromBrowser(MainActivity main) {
        PopupWindow menu = openMoreMenu(main);
        tap(menu.getContentView().findViewById(R.id.ll_setting));
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    static PopupWindow openMoreMenu(MainActivity main) {
        tap(main.findViewById(R.id.imgMore));
        return shadowOf(app()).getLatestPopupWindow();
    }

    static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class, new Intent(app(), SettingActivity.class))
                .setup().get();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(SettingActivity settings, int id) {
        tap(settings.findViewById(id));
    }

    /**
     * A click, then the main looper: ButterKnife's click listeners stay disabled (for the whole
     * process) until the re-enable task they post has run.
     */
    static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static DialogFragment dialogFragment(SettingActivity settings, Class<? extends DialogFragment> type) {
        settings.getSupportFragmentManager().executePendingTransactions();
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /** The row view at the given adapter position of a list inside a dialog. */
    static View row(View dialogRoot, int listId, int position) {
        return row((RecyclerView) dialogRoot.findViewById(listId), position);
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    static <T extends Dialog> T latestDialog(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return type.cast(dialog);
    }

    /** Waits for work on Rx io threads, running the main looper meanwhile. */
    static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
