/*
 * Marks the downloading tab's presenter contract; it adds nothing beyond Presenter.
 */
package com.obralix.videodownloader.ui.tab_downloading;

import com.obralix.videodownloader.ui.base.Presenter;

public interface DownloadingPresenterContract<V extends DownloadingView> extends Presenter<V> {

}
