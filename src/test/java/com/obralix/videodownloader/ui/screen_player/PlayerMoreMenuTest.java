/*
 * Robolectric tests for the player's more menu and equalizer button. Each test opens a one-video
 * player through PlayerTestSupport, clicks buttons, and checks view visibility, the started intent
 * and the window state. The companion test installs a package part-way through, so the menu's
 * second opening is what reflects the package manager's current state.
 */
package com.obralix.videodownloader.ui.screen_player;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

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

/**
 * J46, the wired part: the more menu, the companion-app button and the equalizer button (which only
 * hides the controls). Background audio and the popup player (btn_play_audio, btn_go_popup) have no
 * handler in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerMoreMenuTest {

    @Before
    public void setUp() {
        // PlayerPreferences and PlayerSettings are process-wide singletons, so they are cleared
        // before each test to drop what an earlier test stored.
        PlayerTestSupport.resetPlayerSingletons();
    }

    @Test
    public void theMoreMenuOffersTheCompanionAppUntilItIsInstalled() throws Exception {
        ActivityVideoPlayer player = open(playlist(0, 60000)).get();
        // The first click on btn_more shows view_more, and the click at the end of this block
        // hides it again, so btn_more toggles the panel.
        click(player, R.id.btn_more);
        assertEquals(View.VISIBLE, player.findViewById(R.id.view_more).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_download_app).getVisibility());
        // With the companion package not installed, the download button opens its store page
        // through an ACTION_VIEW intent carrying a market URI.
        click(player, R.id.btn_download_app);
        Intent store = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.obralix.videoplayer", store.getDataString());
        click(player, R.id.btn_more);
        assertEquals(View.GONE, player.findViewById(R.id.view_more).getVisibility());

        // Registers the companion package with the shadow package manager. It is enabled so that a
        // lookup by package name finds it.
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.obralix.videoplayer";
        companion.applicationInfo = new ApplicationInfo();
        companion.applicationInfo.packageName = companion.packageName;
        companion.applicationInfo.enabled = true;
        shadowOf(player.getPackageManager()).installPackage(companion);
        // The menu is opened again after the install, so visibility is worked out when the menu
        // opens and not only once at start-up.
        click(player, R.id.btn_more);
        assertEquals(View.GONE, player.findViewById(R.id.btn_download_app).getVisibility());
    }

    @Test
    public void theEqualizerButtonHidesThePlayerControls() throws Exception {
        // Marks the guide as already seen so the first-run guide dialog is not put over the
        // player, which PlayerPlaybackTest shows it is on a first open.
        PlayerPreferences.getInstance().markGuideOpened();
        ActivityVideoPlayer player = open(playlist(0, 60000)).get();
        assertEquals(View.VISIBLE, player.findViewById(R.id.app_video_top_box).getVisibility());
        click(player, R.id.btn_equalizer);
        // Advances the main looper 300 ms before checking, so a hide that is posted or delayed has
        // had time to run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, player.findViewById(R.id.app_video_top_box).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.app_video_bottom_box).getVisibility());
    }
}
