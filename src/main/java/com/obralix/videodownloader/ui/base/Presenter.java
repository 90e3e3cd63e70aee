/*
 * Presenter contract; detachView releases the attached view.
 */
package com.obralix.videodownloader.ui.base;

public interface Presenter<V extends MvpView> {
    void detachView();
}
