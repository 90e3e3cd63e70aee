/*
 * Messaging and loading contract implemented by the base activity, fragment and dialog fragment.
 */
package com.obralix.videodownloader.ui.base;

public interface BaseView extends MvpView {
    void showMessage(String mgs);

    void showMessage(int resId);

    void showLoading();

    void hideLoading();
}
