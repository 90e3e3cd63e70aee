/*
 * Robolectric tests for the picture-size button and the volume and brightness dialogs. They drive
 * each feature through its on-screen control and then check three things: the label or icon, the
 * system or window value it sets, and the value saved in PlayerPreferences. Two of the tests open
 * a second player to show that the saved value is read back on the next start.
 */
package com.obralix.videodownloader.ui.screen_player;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.screen_player.preferences.PlayerPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.click;
import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.open;
import static com.obralix.videodownloader.ui.screen_player.PlayerTestSupport.playlist;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J44: resize the picture; adjust volume and brightness. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPictureSoundTest {

    @Before
    public void setUp() {
        // Clears the preference singletons so that ratio, volume and brightness start from
        // defaults in every test.
        PlayerTestSupport.resetPlayerSingletons();
    }

    /**
     * Returns the drawable resource id that the ImageView's current drawable was created from,
     * read through Robolectric's drawable shadow, so icons can be compared by R.drawable id.
     */
    private static int icon(ActivityVideoPlayer player, int id) {
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Finds a SeekBar inside the dialog fragment shown under the given tag. The dialog must
     * already be open, or dialog() returns null.
     */
    private static SeekBar slider(ActivityVideoPlayer player, String tag, int id) {
        return PlayerTestSupport.dialog(player, tag).getDialog().findViewById(id);
    }

    @Test
    public void resizeCyclesThroughTheAspectModesAndTheLastOneIsKept() throws Exception {
        ActivityVideoPlayer player = open(playlist(0, 60000)).get();
        TextView label = player.findViewById(R.id.tv_scale_type);
        // These are parallel arrays: click i must show labels[i] and store ratio modes[i]. Mode 2
        // never appears, and the sixth click wraps from Original (0) back to Fill (1), so the
        // cycle has five stops.
        String[] labels = {"Fill", "Stretch", "16:9", "4:3", "Original", "Fill"};
        int[] modes = {1, 3, 4, 5, 0, 1};
        for (int i = 0; i < labels.length; i++) {
            click(player, R.id.btn_resize);
            assertEquals(labels[i], label.getText().toString());
            assertEquals(View.VISIBLE, label.getVisibility());
            assertEquals(modes[i], PlayerPreferences.getInstance().getRatio());
        }
        assertEquals(R.drawable.ic_fill, icon(player, R.id.btn_resize));
        // The scale label shows on each click and is gone after one second of main-looper time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, label.getVisibility());

        // A fresh player reads the stored ratio 1, so it starts with the Fill icon, and its first
        // click moves on to Stretch.
        ActivityVideoPlayer next = open(playlist(0, 60000)).get();
        assertEquals(R.drawable.ic_fill, icon(next, R.id.btn_resize));
        click(next, R.id.btn_resize);
        assertEquals("Stretch", ((TextView) next.findViewById(R.id.tv_scale_type)).getText().toString());
    }

    @Test
    public void theVolumeSliderSetsTheMusicStreamAndTheMuteIcon() throws Exception {
        ActivityVideoPlayer player = open(playlist(0, 60000)).get();
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // The stream is set to 4 before the dialog opens, so the slider's starting progress must
        // come from the stream volume read when the dialog opens.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        click(player, R.id.btn_volume);
        SeekBar volume = slider(player, "VolumeDialog", R.id.sk_volume);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        assertEquals(4, volume.getProgress());

        // Calling setProgress from code is enough to set the stream and swap the icon: 0 gives the
        // mute icon and 7 gives the normal one.
        volume.setProgress(0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.player_vol_mute, icon(player, R.id.btn_volume));
        volume.setProgress(7);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.player_vol, icon(player, R.id.btn_volume));
        assertEquals(7, PlayerPreferences.getInstance().getVolume());

        // A hardware key press refreshes the icon from the stream's volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // A volume key is dispatched after the stream was set to 0 behind the player's back, so
        // the icon has to be re-read from the stream.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(R.drawable.player_vol_mute, icon(player, R.id.btn_volume));
    }

    @Test
    public void brightnessStartsAtThreeQuartersAndTheSliderSetsTheWindow() throws Exception {
        ActivityVideoPlayer player = open(playlist(0, 60000)).get();
        // With cleared preferences the window starts at brightness 0.75, and the slider shows that
        // as progress 75, one step per percent.
        assertEquals(0.75f, player.getWindow().getAttributes().screenBrightness, 0.001f);
        click(player, R.id.btn_brightess);
        SeekBar brightness = slider(player, "BrightnessDialog", R.id.sk_brightness);
        assertEquals(75, brightness.getProgress());

        brightness.setProgress(40);
        assertEquals(0.40f, player.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(40, PlayerPreferences.getInstance().getBrightness());
        brightness.setProgress(0);
        // Progress 0 is applied to the window as 0.01, not 0.
        assertEquals(0.01f, player.getWindow().getAttributes().screenBrightness, 0.001f);

        // Progress 60 is stored, and a new player opens with window brightness 0.60.
        brightness.setProgress(60);
        ActivityVideoPlayer next = open(playlist(0, 60000)).get();
        assertEquals(0.60f, next.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
