/*
 * Keeps player options in one SharedPreferences file, through a single lazily created instance
 * bound to the application. Each setter writes through the shared editor with apply, and each
 * getter falls back to a fixed default when its key is absent.
 */
package com.obralix.videodownloader.ui.screen_player.preferences;

import android.content.Context;

import com.obralix.videodownloader.BaseApplication;

public class PlayerPreferences extends BasePreferences {
    private static PlayerPreferences instance;

    /**
     * The first call needs BaseApplication.getInstance() to be non-null, otherwise it throws;
     * later calls return the same instance.
     */
    public static PlayerPreferences getInstance() {
        if (instance == null) {
            BaseApplication app = BaseApplication.getInstance();
            if (app == null)
                throw new IllegalArgumentException("App can not be null");
            else
                instance = new PlayerPreferences(app);
        }
        return instance;
    }

    private PlayerPreferences(Context context) {
        super(context);
    }

    @Override
    protected String getPrefName() {
        return "videodownloader_pref";
    }

    public void setRepeatMode(int repeatMode) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        editor.putInt("key_repeat_mode", repeatMode).apply();
    }

    public int getRepeatMode() {
        return prefs.getInt("key_repeat_mode", 0);
    }

    public void markGuideOpened() {
        editor.putBoolean("key_open_guide_mode", true).apply();
    }

    public boolean isGuideOpened() {
        return prefs.getBoolean("key_open_guide_mode", false);
    }

    public int getSeekTime() {
        return prefs.getInt("key_seek_time", 1);
    }

    public void setBrightness(int value) {
        editor.putInt("key_brightness", value).apply();
    }

    public int getBrightness() {
        // Brightness and volume both read as 75 until a value has been stored.
        return prefs.getInt("key_brightness", 75);
    }

    public void setVolume(int value) {
        editor.putInt("key_volume", value).apply();
    }

    public int getVolume() {
        return prefs.getInt("key_volume", 75);
    }

    public boolean isSaveSettingPlay() {
        // Any writer of this flag must use this exact key string; while it is unset, the flag
        // reads false.
        return prefs.getBoolean("PREEF_SAVE_SETTING_PLAY", false);
    }

    public int getRatio() {
        return prefs.getInt("key_ratio", 0);
    }

    public void setRatio(int ratio) {
        editor.putInt("key_ratio", ratio).apply();
    }
}
