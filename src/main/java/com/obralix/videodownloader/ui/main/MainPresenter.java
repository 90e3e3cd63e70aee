/*
 * Declares the back-press, storage-permission and data-loading actions MainActivity asks its
 * presenter for.
 */
package com.obralix.videodownloader.ui.main;

import com.obralix.videodownloader.ui.base.Presenter;

public interface MainPresenter<V extends MainView> extends Presenter<V> {
    void handleBackPress();

    void requestStoragePermissions();

    void loadAllData();
}
