/*
 * Shared helpers for the player tests. playlist() creates real temp files, registers each one with
 * ShadowMediaPlayer as playable for a given length or as failing to open, and wraps them as
 * DownloadRecords. open() and startIntent() turn that list into a started ActivityVideoPlayer. The
 * remaining helpers read the title, position and playing state from the player's views, and
 * perform clicks followed by a main-looper idle so posted work runs before the next check.
 */
package com.obralix.videodownloader.ui.screen_player;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obralix.videodownloader.data.models.DownloadRecord;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.screen_player.preferences.PlayerPreferences;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Builds playlists of playable files as the Complete tab does (title, file path in hash, duration in
 * size) and opens the player with the intent ActivityVideoPlayer.start builds.
 */
final class PlayerTestSupport {

    private PlayerTestSupport() {
    }

    /** The settings singletons outlive each test's Application; a test starts from fresh ones. */
    static void resetPlayerSingletons() {
        // Resets the static instance fields through reflection, so the next getInstance call
        // builds fresh objects.
        ReflectionHelpers.setStaticField(PlayerPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(PlayerSettings.class, "instance", null);
    }

    /** Each file is made playable for the player with the given length in ms; 0 makes it fail to open. */
    static PlaylistData playlist(int index, long... durations) throws IOException {
        ArrayList<DownloadRecord> videos = new ArrayList<>();
        for (int i = 0; i < durations.length; i++) {
            // A real temp file gives each record a distinct absolute path, which is used as the
            // shadow media player's data source.
            File file = File.createTempFile("video" + i, ".mp4");
            if (durations[i] > 0) {
                // A positive length registers media info of that many ms. For example, 60000 plays
                // for one minute of looper time.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                        new ShadowMediaPlayer.MediaInfo((int) durations[i], 0));
            } else {
                ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()),
                        new IOException("cannot open " + file));
            }
            DownloadRecord record = new DownloadRecord();
            record.setFileName(file.getName());
            record.setTitle("Video " + i);
            // The file path is kept in hash, and the length in ms is kept in size.
            record.setHash(file.getAbsolutePath());
            record.setSize(durations[i]);
            videos.add(record);
        }
        // index picks the video the player opens at. playlist(1, …) starts at "Video 1".
        return new PlaylistData(videos, "Completed", index);
    }

    static Intent startIntent(PlaylistData playlist) {
        // Uses a throwaway host activity so that ActivityVideoPlayer.start builds the real intent,
        // which is then taken from the activity started for a result.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityVideoPlayer.start(host, playlist);
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    static ActivityController<ActivityVideoPlayer> open(PlaylistData playlist) {
        ActivityController<ActivityVideoPlayer> controller =
                Robolectric.buildActivity(ActivityVideoPlayer.class, startIntent(playlist)).setup();
        // Runs the work the player posted during setup, so playback has started before a test
        // looks at it.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static String title(Activity player) {
        return ((TextView) player.findViewById(R.id.app_video_title)).getText().toString();
    }

    static int position(Activity player) {
        return ((SeekBar) player.findViewById(R.id.app_video_seekBar)).getProgress();
    }

    static boolean playing(Activity player) {
        // The play button is selected while the player reports playing.
        return player.findViewById(R.id.app_video_play).isSelected();
    }

    static void click(Activity player, int id) {
        player.findViewById(id).performClick();
        // Idles the main looper after the click, so handlers posted by the click have run before
        // the caller checks anything.
        ShadowLooper.idleMainLooper();
    }

    static DialogFragment dialog(ActivityVideoPlayer player, String tag) {
        return (DialogFragment) player.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void clickInDialog(ActivityVideoPlayer player, String tag, int id) {
        // The dialog under this tag must be showing, or dialog() returns null and the lookup
        // fails.
        dialog(player, tag).getDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
