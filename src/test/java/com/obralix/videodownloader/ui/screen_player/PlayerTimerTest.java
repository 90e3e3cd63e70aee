/*
 * Exercises the video player's sleep timer under Robolectric: the player opens on a playlist from
 * PlayerTestSupport, and time passes by advancing the main looper's clock. Each test picks an
 * option from the dialog behind the timer button. It then reads the countdown label and checks
 * whether the activity is finishing. The cases are a fixed countdown that outlives activity
 * recreation, closing the dialog versus turning the timer off, the mode tied to the current
 * video's end, and a failing video in that mode.
 */
package com.obralix.videodownloader.ui.screen_player;

import android.view.View;
import android.widget.TextView;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.screen_player.preferences.PlayerPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.click;
import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.clickInDialog;
import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.open;
import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.playing;
import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.playlist;
import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J45: the sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTimerTest {

    /**
     * One hour in milliseconds (60 × 60 × 1000), used as a video length far longer than any timer
     * tested, so no video ends before the timer does.
     */
    private static final long HOUR = 3600000;

    @Before
    public void setUp() {
        // Reset before every test, so a test starts without state a previous test left in these
        // singletons.
        PlayerTestSupport.resetPlayerSingletons();
    }

    private static TextView label(ActivityVideoPlayer player) {
        return player.findViewById(R.id.timer_count);
    }

    /**
     * Opens the timer dialog and clicks the given view id inside it; the id may be a timer length
     * or a button such as close or off.
     */
    private static void chooseTimer(ActivityVideoPlayer player, int option) {
        click(player, R.id.btn_timer);
        clickInDialog(player, "TimerDialog", option);
    }

    @Test
    public void aTimerClosesThePlayerWhenItRunsOutAndSurvivesRecreation() throws Exception {
        ActivityController<ActivityVideoPlayer> controller = open(playlist(0, HOUR));
        ActivityVideoPlayer player = controller.get();
        click(player, R.id.btn_timer);
        // While the timer dialog is open, playback is paused.
        assertFalse(playing(player));
        clickInDialog(player, "TimerDialog", R.id.timer_15);
        // Picking 15 minutes resumes playback, and the label starts at the full 15:00 and is
        // shown.
        assertTrue(playing(player));
        assertEquals("15:00", label(player).getText().toString());
        assertEquals(View.VISIBLE, label(player).getVisibility());

        // Five minutes of looper time take 15:00 to 10:00, so the countdown follows the looper's
        // clock.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals("10:00", label(player).getText().toString());
        // Recreating the activity must keep the countdown; after two more seconds the label reads
        // about 09:58, hence the match on the 09:5 prefix only.
        controller.recreate();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Recreation replaces the activity, so the new instance is fetched before reading its
        // views.
        player = controller.get();
        assertEquals(View.VISIBLE, label(player).getVisibility());
        assertTrue(label(player).getText().toString().startsWith("09:5"));
        assertFalse(player.isFinishing());
        // Ten more minutes pass the remaining 9:5x, so the timer runs out and the player finishes
        // itself.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        assertTrue(player.isFinishing());
    }

    @Test
    public void closeLeavesTheTimerRunningAndOffCancelsIt() throws Exception {
        ActivityVideoPlayer player = open(playlist(0, HOUR)).get();
        chooseTimer(player, R.id.timer_30);
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        // The close button dismisses the dialog without touching the timer: one minute into 30 the
        // label reads 29:00, and playback resumed.
        chooseTimer(player, R.id.btn_close);
        assertEquals("29:00", label(player).getText().toString());
        assertTrue(playing(player));

        // Off hides the label, and 31 minutes later, past the original 30, the player is still
        // open.
        chooseTimer(player, R.id.timer_off);
        assertEquals(View.GONE, label(player).getVisibility());
        ShadowLooper.idleMainLooper(31, TimeUnit.MINUTES);
        assertFalse(player.isFinishing());
    }

    @Test
    public void endOfVideoModeShowsTheTimeLeftAndClosesWhenTheVideoEnds() throws Exception {
        // Repeat mode 1 is set before the player opens, so it is in force from the first video.
        PlayerPreferences.getInstance().setRepeatMode(1);
        // Two one-minute videos; in end-of-video mode the label counts down what is left of the
        // current one.
        ActivityVideoPlayer player = open(playlist(0, 60000, 60000)).get();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        chooseTimer(player, R.id.timer_ends);
        // 10 of 60 seconds have played, so 50 remain; both 49 and 50 are accepted to allow a
        // second of rounding.
        assertTrue(label(player).getText().toString().matches("00:(49|50)"));
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertTrue(label(player).getText().toString().matches("00:(29|30)"));
        // 31 more seconds pass the end of video 0; the title still reading Video 0 shows the
        // player closed rather than moving on.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals("Video 0", title(player));
        assertTrue(player.isFinishing());
    }

    @Test
    public void aVideoThatFailsClosesThePlayerOnlyInEndOfVideoMode() throws Exception {
        // Entries 1 and 2 have length 0; these are the failing videos the test name refers to.
        ActivityVideoPlayer player = open(playlist(0, 60000, 0, 0)).get();
        // Without a timer, skipping onto a failing video leaves the player open on Video 1.
        click(player, R.id.app_video_next);
        assertEquals("Video 1", title(player));
        assertFalse(player.isFinishing());
        // Once end-of-video mode is on, the next failing video closes the player.
        chooseTimer(player, R.id.timer_ends);
        click(player, R.id.app_video_next);
        assertTrue(player.isFinishing());
    }
}
