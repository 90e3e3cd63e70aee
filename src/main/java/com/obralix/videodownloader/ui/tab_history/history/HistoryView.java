/*
 * A Presenter contract for any MvpView type V, adding no members of its own.
 */
package com.obralix.videodownloader.ui.tab_history.history;

import com.obralix.videodownloader.ui.base.MvpView;
import com.obralix.videodownloader.ui.base.Presenter;

public interface HistoryView<V extends MvpView> extends Presenter<V> {

}
