package com.obralix.videodownloader.ui.navigation;

import com.obralix.videodownloader.ui.base.Presenter;

/**
 * Marker type that adds nothing to Presenter.
 */
public interface NavigationView extends Presenter {
}
