/*
 * Robolectric tests for the playlist controls: next and previous, the repeat button cycling off,
 * one, all and shuffle, and the playlist bottom sheet. Repeat modes are read from
 * PlayerPreferences and saved there, so a test that stores a mode before opening checks that a new
 * player starts in it. The last test holds thumbnail loads back from the Rx io scheduler and runs
 * them out of order. It checks that recycled rows still end up with their own thumbnails.
 */
package com.obralix.videodownloader.ui.screen_player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.obralix.videodownloader.data.models.DownloadRecord;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.screen_player.preferences.PlayerPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.click;
import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.open;
import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.playing;
import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.playlist;
import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J43: the playlist sheet, next/previous, repeat and shuffle. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPlaylistTest {

    @Before
    public void setUp() {
        // Clears the stored repeat mode and other preferences so each player starts with repeat
        // off.
        PlayerTestSupport.resetPlayerSingletons();
    }

    /**
     * Resource id of the repeat button's current icon, which is how each repeat mode is shown.
     */
    private static int repeatIcon(ActivityVideoPlayer player) {
        return shadowOf(((ImageView) player.findViewById(R.id.btn_repeat)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void nextAndPreviousStepThroughTheListWithMessagesAtItsEnds() throws Exception {
        ActivityVideoPlayer player = open(playlist(0, 60000, 60000, 60000)).get();
        // Previous on the first video and next on the last video only show a toast. The video
        // stays the same and the player does not finish.
        click(player, R.id.app_video_previous);
        assertEquals(player.getString(R.string.msg_no_video_prev), ShadowToast.getTextOfLatestToast());
        assertEquals("Video 0", title(player));
        click(player, R.id.app_video_next);
        click(player, R.id.app_video_next);
        assertEquals("Video 2", title(player));
        click(player, R.id.app_video_next);
        assertEquals(player.getString(R.string.msg_no_video_next), ShadowToast.getTextOfLatestToast());
        assertEquals("Video 2", title(player));
        assertFalse(player.isFinishing());
        click(player, R.id.app_video_previous);
        assertEquals("Video 1", title(player));
        assertTrue(playing(player));
    }

    @Test
    public void theRepeatButtonCyclesOffOneAllShuffleAndIsStored() throws Exception {
        // Each click moves the stored mode one step: 0 off, 1 one, 2 all, 3 shuffle, then back to
        // 0.
        ActivityVideoPlayer player = open(playlist(0, 30000, 30000)).get();
        assertEquals(R.drawable.player_repeat, repeatIcon(player));
        click(player, R.id.btn_repeat);
        assertEquals(R.drawable.player_repeat_one, repeatIcon(player));
        assertEquals(1, PlayerPreferences.getInstance().getRepeatMode());
        // Repeat one: the video starts over instead of moving on.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals("Video 0", title(player));
        assertTrue(playing(player));
        click(player, R.id.btn_repeat);
        assertEquals(R.drawable.player_repeat_all, repeatIcon(player));
        click(player, R.id.btn_repeat);
        assertEquals(R.drawable.more_shuffle, repeatIcon(player));
        assertEquals(3, PlayerPreferences.getInstance().getRepeatMode());
        click(player, R.id.btn_repeat);
        assertEquals(R.drawable.player_repeat, repeatIcon(player));
        assertEquals(0, PlayerPreferences.getInstance().getRepeatMode());
    }

    @Test
    public void aStoredRepeatOneLoopsTheFirstVideoOfANewPlayer() throws Exception {
        // Repeat one is stored before the player opens, so the first 30 s video plays again
        // instead of moving on.
        PlayerPreferences.getInstance().setRepeatMode(1);
        ActivityVideoPlayer player = open(playlist(0, 30000, 30000)).get();
        assertEquals(R.drawable.player_repeat_one, repeatIcon(player));
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals("Video 0", title(player));
        assertTrue(playing(player));
    }

    @Test
    public void repeatAllWrapsAroundBothEndsAndAtCompletion() throws Exception {
        // With repeat all, previous on Video 0 wraps to Video 2 and next on Video 2 wraps to Video
        // 0. Completing Video 2 after 31 s wraps to Video 0 instead of finishing.
        PlayerPreferences.getInstance().setRepeatMode(2);
        ActivityVideoPlayer player = open(playlist(0, 30000, 30000, 30000)).get();
        assertEquals(R.drawable.player_repeat_all, repeatIcon(player));
        click(player, R.id.app_video_previous);
        assertEquals("Video 2", title(player));
        click(player, R.id.app_video_next);
        assertEquals("Video 0", title(player));
        click(player, R.id.app_video_previous);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals("Video 0", title(player));
        assertFalse(player.isFinishing());
    }

    @Test
    public void shufflePlaysEveryVideoOncePerRound() throws Exception {
        ActivityVideoPlayer player = open(playlist(0, 60000, 60000, 60000, 60000)).get();
        // Three clicks go from off through one and all to shuffle.
        click(player, R.id.btn_repeat);
        click(player, R.id.btn_repeat);
        click(player, R.id.btn_repeat);
        Set<String> round = new HashSet<>();
        round.add(title(player));
        for (int i = 0; i < 3; i++) {
            // Next, previous, next. Four different titles across the starting video and three
            // steps means all four videos came up once in the round.
            click(player, i == 1 ? R.id.app_video_previous : R.id.app_video_next);
            round.add(title(player));
        }
        assertEquals(4, round.size());
        // One more step after the round has used every video still plays something, so a new round
        // starts.
        click(player, R.id.app_video_next);
        assertTrue(playing(player));
    }

    @Test
    public void thePlaylistSheetMarksTheCurrentVideoAndPlaysTheTappedOne() throws Exception {
        // Starting at index 1 marks only row 1 as playing. Tapping row 2 plays Video 2 and
        // dismisses the sheet.
        ActivityVideoPlayer player = open(playlist(1, 60000, 60000, 60000)).get();
        click(player, R.id.btn_playlist);
        PlayListBottomSheet sheet = (PlayListBottomSheet) PlayerTestSupport.dialog(player, "play_list");
        RecyclerView rows = sheet.getDialog().findViewById(R.id.recyclerview);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.playing_status).getVisibility());
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.playing_status).getVisibility());

        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Video 2", title(player));
        assertNull(player.getSupportFragmentManager().findFragmentByTag("play_list"));
    }

    /** Native graphics, so a thumbnail read back from the disk cache keeps its colour. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowsScrolledIntoRecycledHoldersShowTheirOwnThumbnails() throws Exception {
        // Thumbnail loads wait here until the test runs them, newest first, so a load left from a
        // row scrolled away ends last.
        List<Runnable> io = new ArrayList<>();
        // Every io-scheduler task is put in the list instead of being run, so the test chooses
        // when and in what order the loads finish.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io::add));
        try {
            long[] durations = new long[30];
            Arrays.fill(durations, 60000);
            // Thirty rows, so scrolling makes the sheet reuse holders. Each record's thumbnail
            // path is its file path, and the frame registered for that path is a 1×1 bitmap whose
            // red value equals the row index.
            PlaylistData list = playlist(0, durations);
            for (int i = 0; i < durations.length; i++) {
                DownloadRecord video = list.getVideos().get(i);
                video.setThumbnail(video.getHash());
                Bitmap frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.rgb(i, 0, 0));
                ShadowMediaMetadataRetriever.addFrame(video.getHash(), new HashMap<>(), 1, frame);
            }
            ActivityVideoPlayer player = open(list).get();
            click(player, R.id.btn_playlist);
            RecyclerView rows = PlayerTestSupport.dialog(player, "play_list").getDialog().findViewById(R.id.recyclerview);
            // Ten scrolls of 200 px each bind later rows into recycled holders while earlier loads
            // are still queued.
            for (int i = 0; i < 10; i++) {
                rows.scrollBy(0, 200);
                ShadowLooper.idleMainLooper();
            }
            // Runs the queued loads newest first, so a load started for a row that was scrolled
            // away finishes after the load for the row now in that holder.
            for (int i = io.size() - 1; i >= 0; i--) {
                io.get(i).run();
            }
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < rows.getChildCount(); i++) {
                RecyclerView.ViewHolder row = rows.getChildViewHolder(rows.getChildAt(i));
                ImageView thumbnail = row.itemView.findViewById(R.id.iv_video_thumbnail);
                // Each visible row must show red equal to its own adapter position. A stale load
                // landing in a reused holder would show another row's colour.
                assertEquals(Color.rgb(row.getAdapterPosition(), 0, 0),
                        ((RoundedDrawable) thumbnail.getDrawable()).getSourceBitmap().getPixel(0, 0));
            }
        } finally {
            // Restores the default schedulers even if an assertion fails, so the hook does not
            // carry into later tests.
            RxJavaPlugins.reset();
        }
    }
}
