/*
 * Declares what the settings presenter offers its view: reading and changing the download path,
 * search engine, homepage mode and password saving; clearing history, cookies and cache; and
 * routing row clicks through handleClick. SettingActivity calls these through its presenter field.
 */
package com.obralix.videodownloader.ui.settings;

import android.view.View;

import com.obralix.videodownloader.ui.base.Presenter;

/**
 * Presenter contract for the settings screen.
 */
public interface SettingContract<V extends SettingView> extends Presenter<V> {
    void loadSettings();
    String getDownloadPath();
    void setDownloadPath(String path);
    void selectSearchEngine(int index);
    String getSearchEngineUrl();
    void setSavePassword(boolean flag);
    String getSearchEngineName();
    int getSearchEngineIndex();
    void setCustomSearchEngine(String url);
    void clearHistory();
    void clearCookies();
    void handleClick(View view);
    int getHomepageMode();
    void applyHomepageMode(int position, String currentHomepage);
    String getHomepage();
    String getStoredHomepage();
    void saveHomepage(String url);
    void clearAppCache();
}
