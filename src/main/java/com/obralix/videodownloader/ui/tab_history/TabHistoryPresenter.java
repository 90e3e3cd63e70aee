/*
 * Presenter contract for the history tab; it adds nothing to Presenter.
 */
package com.obralix.videodownloader.ui.tab_history;

import com.obralix.videodownloader.ui.base.MvpView;
import com.obralix.videodownloader.ui.base.Presenter;

public interface TabHistoryPresenter<V extends MvpView> extends Presenter<V> {

}
