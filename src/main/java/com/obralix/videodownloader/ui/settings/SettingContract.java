package com.obralix.videodownloader.ui.settings;

import com.obralix.videodownloader.ui.base.Presenter;

/**
 * Presenter contract for the settings screen. It adds nothing yet.
 */
public interface SettingContract extends Presenter {
}
