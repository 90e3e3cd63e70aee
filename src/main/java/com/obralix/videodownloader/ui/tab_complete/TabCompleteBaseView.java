/*
 * Presenter contract tied to a TabCompleteView, adding no methods of its own.
 */
package com.obralix.videodownloader.ui.tab_complete;

import com.obralix.videodownloader.ui.base.Presenter;

public interface TabCompleteBaseView<V extends TabCompleteView> extends Presenter<V> {
}
