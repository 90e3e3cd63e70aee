/*
 * Presenter contract for the navigation panel; it adds nothing to Presenter for view type V.
 */
package com.obralix.videodownloader.ui.navigation;

import com.obralix.videodownloader.ui.base.MvpView;
import com.obralix.videodownloader.ui.base.Presenter;

public interface NavigationView<V extends MvpView> extends Presenter<V> {
}
