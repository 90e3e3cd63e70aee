/*
 * Contract the settings presenter drives. Setters push stored values into the screen: homepage,
 * download folder, search engine and save-password state. Show methods open the dialogs or the
 * picker that change them.
 */
package com.obralix.videodownloader.ui.settings;

import com.obralix.videodownloader.ui.base.BaseView;

/**
 * What SettingsPresenter asks of the settings screen.
 */
public interface SettingView extends BaseView {
    void setHomepage(String url);
    void setDownloadLocation(String dir);
    void setSearchEngine(String url);
    void setSavePassChecked(boolean isChecked);
    void showCustomSearchDialog();
    void showSearchEngineDialog();
    void showHomepageDialog();
    void showDownloadLocationPicker();
    void showClearCacheDialog();
    void showClearHistoryDialog();
    void showClearCookiesDialog();
    void toggleSavePass();
    void openProVersionStore();
    void closePromotion();
    void showCustomHomepageDialog();
    /**
     * The country string is passed through to the dialog as given.
     */
    void showLanguageDialog(String country);
}
