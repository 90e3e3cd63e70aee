package com.obralix.videodownloader.ui.tab_history;

import com.obralix.videodownloader.ui.base.Presenter;

/**
 * Adds nothing beyond Presenter.
 */
public interface TabHistoryPresenter extends Presenter {

}
