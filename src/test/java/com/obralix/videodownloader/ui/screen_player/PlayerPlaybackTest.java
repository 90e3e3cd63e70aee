/*
 * Robolectric tests for opening, playing and closing the video player. Each test builds a playlist
 * of fake media files, opens ActivityVideoPlayer with the intent that ActivityVideoPlayer.start
 * builds, and advances main-looper time to make the shadow media player play. The tests cover the
 * resume point kept in the VIDEO table, keeping state across activity recreation, the lock, moving
 * on when a video completes, and the pending-playback fields on BaseApplication that are applied
 * on resume.
 */
package com.obralix.videodownloader.ui.screen_player;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obralix.videodownloader.BaseApplication;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.main.MainActivity;
import com.obralix.videodownloader.ui.screen_player.dialog.GuidePlayerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.obralix.videodownloader.TestSupport.column;
import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.click;
import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.open;
import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.playing;
import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.playlist;
import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.position;
import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.startIntent;
import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J42: play a video or playlist, resume point, lock, rotate, guide, close. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPlaybackTest {

    @Before
    public void setUp() {
        // Preferences are cleared only here, so within one test a second player sees what the
        // first one stored, such as the guide having been shown.
        PlayerTestSupport.resetPlayerSingletons();
    }

    @Test
    public void mainActivityOpensThePlayerAtTheTappedVideoWithTheGuideOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts the player for a result with request code 112. The intent it builds
        // is then used to create the player here.
        main.openVideoPlayer(playlist(1, 60000, 60000, 60000));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(112, started.requestCode);
        assertEquals(ActivityVideoPlayer.class.getName(), started.intent.getComponent().getClassName());

        ActivityController<ActivityVideoPlayer> first =
                Robolectric.buildActivity(ActivityVideoPlayer.class, started.intent).setup();
        // Three seconds of main-looper time pass before the checks, so posted work such as the
        // guide dialog has shown.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ActivityVideoPlayer player = first.get();
        assertEquals("Video 1", title(player));
        assertTrue(playing(player));
        assertNotNull(player.getSupportFragmentManager().findFragmentByTag("GuidePlayerDialog"));

        // The first player is fully torn down before a second one opens. The second one must not
        // show the guide again, though btn_guide still opens it.
        first.pause().stop().destroy();
        ActivityVideoPlayer second = open(playlist(0, 60000)).get();
        assertNull(second.getSupportFragmentManager().findFragmentByTag("GuidePlayerDialog"));
        click(second, R.id.btn_guide);
        assertTrue(PlayerTestSupport.dialog(second, "GuidePlayerDialog") instanceof GuidePlayerDialog);
    }

    /**
     * Opens the playlist sheet and taps a row. The row's holder must be laid out, or
     * findViewHolderForAdapterPosition returns null.
     */
    private static void pickFromSheet(ActivityVideoPlayer player, int index) {
        click(player, R.id.btn_playlist);
        RecyclerView rows = PlayerTestSupport.dialog(player, "play_list").getDialog().findViewById(R.id.recyclerview);
        rows.findViewHolderForAdapterPosition(index).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aVideoLeftPartwayResumesThereWithTheContinueBarAndIsKeptInTheVideoTable() throws Exception {
        PlaylistData videos = playlist(0, 60000, 60000);
        ActivityVideoPlayer player = open(videos).get();
        View bar = player.findViewById(R.id.snackbar);
        // Video 0 plays about 1 s and Video 1 about 9 s. Going back, Video 0 starts at 0 with the
        // bar hidden, while Video 1 resumes near 9000 ms with the continue bar shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pickFromSheet(player, 1);
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        pickFromSheet(player, 0);
        assertEquals("Video 0", title(player));
        assertEquals(0, position(player), 100);
        assertEquals(View.GONE, bar.getVisibility());

        pickFromSheet(player, 1);
        assertEquals("Video 1", title(player));
        assertEquals(9000, position(player), 100);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The resume point is stored in CUR_POS of the VIDEO row whose DATA is the file path,
        // which the test support keeps in the record's hash.
        List<String> kept = column("SELECT CUR_POS FROM VIDEO WHERE DATA = ?", videos.getVideos().get(1).getHash());
        assertEquals(9000, Long.parseLong(kept.get(0)), 100);

        // Start over seeks to 0 and hides the continue bar.
        click(player, R.id.btn_start_over);
        assertEquals(0, position(player), 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void anEmptyPlaylistClosesThePlayer() throws Exception {
        // playlist(0) with no durations gives an empty list, and the player finishes during setup.
        ActivityController<ActivityVideoPlayer> controller =
                Robolectric.buildActivity(ActivityVideoPlayer.class, startIntent(playlist(0))).setup();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void recreationKeepsVideoPositionOrientationAndLock() throws Exception {
        ActivityController<ActivityVideoPlayer> controller = open(playlist(0, 60000, 60000));
        ActivityVideoPlayer player = controller.get();
        // Moves to Video 1 and plays it 12 s, then sets landscape and the lock. Recreation must
        // bring back the video, the 12500 ms position, playing state, orientation and the lock.
        click(player, R.id.app_video_next);
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        click(player, R.id.app_video_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        click(player, R.id.app_video_lock);

        controller.recreate();
        ShadowLooper.idleMainLooper();
        player = controller.get();
        assertEquals("Video 1", title(player));
        assertEquals(12500, position(player));
        assertTrue(playing(player));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertTrue(player.findViewById(R.id.app_video_lock).isSelected());
        // While locked, back does not finish the player. After unlocking, back does.
        player.onBackPressed();
        assertFalse(player.isFinishing());

        click(player, R.id.app_video_lock);
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void aConfigurationChangeWhileLockedStillReachesTheFramework() throws Exception {
        ActivityVideoPlayer player = open(playlist(0, 60000)).get();
        click(player, R.id.app_video_lock);
        // Android's ActivityThread throws SuperNotCalledException when this flag stays false.
        ReflectionHelpers.setField(player, "mCalled", false);
        Configuration landscape = new Configuration(player.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        player.onConfigurationChanged(landscape);
        assertTrue((Boolean) ReflectionHelpers.getField(player, "mCalled"));
    }

    @Test
    public void completionPlaysTheNextVideoAndClosesAfterTheLast() throws Exception {
        // Each video lasts 30 s. After 31 s the second one is playing, and 31 s later the player
        // finishes after the last one.
        ActivityVideoPlayer player = open(playlist(0, 30000, 30000)).get();
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals("Video 1", title(player));
        assertFalse(player.isFinishing());
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(player.isFinishing());
    }

    @Test
    public void theCloseButtonFinishesThePlayer() throws Exception {
        ActivityVideoPlayer player = open(playlist(0, 60000)).get();
        click(player, R.id.app_video_finish);
        assertTrue(player.isFinishing());
    }

    @Test
    public void pendingPlaybackSetWhilePausedIsAppliedOnResume() throws Exception {
        ActivityController<ActivityVideoPlayer> controller = open(playlist(0, 60000, 60000, 60000));
        ActivityVideoPlayer player = controller.get();
        controller.pause();
        // These static fields act as a pending playback: index 2, position 5000 and status 1
        // resume Video 2 playing at 5000 ms.
        BaseApplication.lastSelectedIndex = 2;
        BaseApplication.lastResetTime = 5000;
        BaseApplication.lastStatusCode = 1;
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Video 2", title(player));
        assertEquals(5000, position(player));
        assertTrue(playing(player));

        controller.pause();
        // Status 0 applies the position but leaves the video paused. Afterwards lastResetTime is
        // set back to -1, which marks the pending position as used.
        BaseApplication.lastResetTime = 20000;
        BaseApplication.lastStatusCode = 0;
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Video 2", title(player));
        assertEquals(20000, position(player));
        assertFalse(playing(player));
        assertEquals(-1, BaseApplication.lastResetTime);
    }
}
