/*
 * Two Robolectric tests of app startup. The first checks what the manifest's Application sets up.
 * It then drives the default uncaught-exception handler under a SecurityManager that turns
 * System.exit into an exception, and checks the restart counter in default SharedPreferences and
 * the relaunch alarm. The second builds MainActivity, runs the main looper, and checks the pager,
 * bottom bar, home grid, the service started at launch and the permission prompt. Rx io work runs
 * inline in each test, and the Rx hooks are reset afterwards.
 */
package com.obralix.videodownloader;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.service.DownloadService;
import com.obralix.videodownloader.ui.custom_view.BottomNavigationViewEx;
import com.obralix.videodownloader.ui.main.MainActivity;
import com.obralix.videodownloader.ui.tab_complete.TabCompleteFragment;
import com.obralix.videodownloader.ui.tab_downloading.TabDownloadingFragment;
import com.obralix.videodownloader.ui.tab_history.TabHistoryFragment;
import com.obralix.videodownloader.share.SourceConstants;
import com.obralix.videodownloader.ui.tab_tab.TabTabFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Arrays;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1 and J2: the Application from the manifest has run BaseApplication.onCreate; the launcher
 * MainActivity opens as Android opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The application Robolectric builds from the manifest for each test, so its onCreate has
     * already run when a test starts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void runIoWorkInline() {
        // Trampoline runs io work on the calling thread, so anything scheduled on Schedulers.io
        // finishes before the next assertion.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void resetRx() {
        // Removes the io hook so later tests get the real schedulers back.
        RxJavaPlugins.reset();
    }

    /** Turns System.exit into an exception carrying the status. */
    private static class ExitTrap extends SecurityManager {
        /**
         * Both permission checks allow everything; otherwise the default checks could refuse the
         * test's own file, reflection or property access while the trap is installed.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing blocks the exit, so the JVM keeps running and crash() gets the status in
            // the message, e.g. "exit 1".
            throw new SecurityException("exit " + status);
        }
    }

    private String crash() {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        try {
            // Calls the handler the application installed, as if an IllegalStateException had gone
            // uncaught on this thread; it is expected to end in System.exit.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
            // Reached only if the handler returns without exiting; fail throws an AssertionError,
            // so the return never runs.
            fail("the crash path did not end in System.exit");
            return null;
        } catch (SecurityException e) {
            return e.getMessage();
        } finally {
            // Restores the previous manager even when fail throws, so the trap never reaches later
            // tests.
            System.setSecurityManager(previous);
        }
    }

    private int restartCount() {
        // AUTO_RESTART counts crash relaunches in a row; it reads 0 when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(app).getInt("AUTO_RESTART", 0);
    }

    @Test
    public void applicationStartsItsServicesAndACrashRelaunchesMainAtMostThreeTimesInARow() throws Exception {
        // The app object from the manifest is the same one BaseApplication.getInstance hands out.
        assertSame(app, BaseApplication.getInstance());
        assertNotNull(DataManager.getInstance().getDataStore());
        assertNotNull(DataManager.getInstance().getDataSource());
        assertNotNull(DataManager.getInstance().getRepository());
        // Reads PRDownloader's private static config by reflection to check that startup turned on
        // its database.
        Field config = PRDownloader.class.getDeclaredField("config");
        config.setAccessible(true);
        assertTrue(((PRDownloaderConfig) config.get(null)).isDatabaseEnabled());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // First crash: the handler exits with status 1, counts one relaunch and schedules an
        // alarm.
        assertEquals("exit 1", crash());
        assertEquals(1, restartCount());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // RTC is wall-clock time without waking the device.
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The alarm's PendingIntent holds the relaunch intent. It targets MainActivity with
        // NEW_TASK, which an activity start from outside an activity needs.
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // After three relaunches in a row the next crash exits without one and starts counting again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("AUTO_RESTART", 3).commit();
        // With the counter at 3 the handler still exits with 1, but resets the count to 0 and
        // schedules nothing. Counts 0, 1 and 2 each relaunch, so the fourth crash in a row does
        // not.
        assertEquals("exit 1", crash());
        assertEquals(0, restartCount());
        // The earlier getNextScheduledAlarm call took the first alarm off the list, so null here
        // means the second crash scheduled none.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void mainScreenOpensWithFourPagesTheSiteGridResumedDownloadsAndAStoragePrompt() {
        // setup runs create, start, postCreate, resume and visible, as Android does when it opens
        // the screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted main-thread work so fragments and the grid are attached before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.pager_main);
        // Pages in order are tabs, history, downloading and complete; instantiateItem creates or
        // returns the fragment at each position.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof TabTabFragment);
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof TabHistoryFragment);
        assertTrue(pager.getAdapter().instantiateItem(pager, 2) instanceof TabDownloadingFragment);
        assertTrue(pager.getAdapter().instantiateItem(pager, 3) instanceof TabCompleteFragment);
        Menu bar = ((BottomNavigationViewEx) activity.findViewById(R.id.bnv_bottombar)).getMenu();
        assertEquals(4, bar.size());
        // The first bar item is nav_tab and starts checked.
        assertEquals(R.id.nav_tab, bar.getItem(0).getItemId());
        assertTrue(bar.getItem(0).isChecked());

        RecyclerView grid = activity.findViewById(R.id.homePage);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // One grid entry per source icon; a child count above zero shows the grid was laid out,
        // not only given an adapter.
        assertEquals(SourceConstants.sourceIcons.length, grid.getAdapter().getItemCount());
        assertTrue(grid.getChildCount() > 0);

        // getNextStartedService takes the first service the app started: DownloadService with the
        // resume-all action.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.obralix.videodownloader:action_resume_all_start", service.getAction());

        // RxPermissions' fragment asks through Android's permission screen.
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The prompt must name both storage permissions; containsAll lets it ask for others as
        // well.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());
        assertTrue(Arrays.asList(prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)).containsAll(
                Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
    }
}
