/*
 * Holds the player's settings in one lazily created instance. Repeat and resize modes live only in
 * PlayerPreferences, while the timer and speed index live only in memory and start at -1. Volume
 * and brightness are written to both places. They are read back from preferences only while
 * isSaveSettingPlay is true; otherwise the in-memory value is returned, which is 75 until set.
 */
package com.obralix.videodownloader.ui.screen_player;

import com.obralix.videodownloader.ui.screen_player.preferences.PlayerPreferences;

public class PlayerSettings {
	private static PlayerSettings instance;

	private int timerSeconds = -1;
	private int speedIndex = -1;
	private int volume = 75;
	private int brightness = 75;

	private PlayerSettings() {

	}

	public static PlayerSettings getInstance() {
		if (instance == null) {
			instance = new PlayerSettings();
		}
		return instance;
	}


	public void setTimerSeconds(int timerSeconds) {
		this.timerSeconds = timerSeconds;
	}

	public int getRepeatMode() {
		return PlayerPreferences.getInstance().getRepeatMode();
	}

	public void setRepeatMode(int repeatMode) {
		PlayerPreferences.getInstance().setRepeatMode(repeatMode);
	}

	public int getSpeedIndex() {
		return speedIndex;
	}

	public void setSpeedIndex(int speedIndex) {
		this.speedIndex = speedIndex;
	}

	/**
	 * Reading also overwrites the cached field, so the stored preference wins while saving is
	 * enabled.
	 */
	public int getVolume() {
		if (PlayerPreferences.getInstance().isSaveSettingPlay())
			this.volume = PlayerPreferences.getInstance().getVolume();
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
		PlayerPreferences.getInstance().setVolume(volume);
	}

	public int getBrightness() {
		if (PlayerPreferences.getInstance().isSaveSettingPlay())
			this.brightness = PlayerPreferences.getInstance().getBrightness();
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
		PlayerPreferences.getInstance().setBrightness(brightness);
	}

	public int getResizeMode() {
		return PlayerPreferences.getInstance().getRatio();
	}

	public void setResizeMode(int resizeMode) {
		PlayerPreferences.getInstance().setRatio(resizeMode);
	}
}
