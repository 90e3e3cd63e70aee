/*
 * Combines the ad listener callbacks and the base view with an exit-ad request.
 */
package com.obralix.videodownloader.ui.main;

import com.obralix.videodownloader.ui.base.BaseView;
import com.obralix.videodownloader.util.ads.AdController;

public interface MainView extends AdController.AdListener, BaseView {
    void showExitAds();
}
