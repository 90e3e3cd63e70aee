/*
 * Screen actions for browser tabs: opening, closing and switching them by index, moving back and
 * forward, going home, and finishing the activity.
 */
package com.obralix.videodownloader.ui.navigation;

import com.obralix.videodownloader.ui.base.BaseView;

public interface NavigationActions extends BaseView {
    void openNewTab();

    void goHome();

    void goNext();

    void goPrevious();

    void showCloseTabDialog();

    void setAdapter(TabAdapter adapter);

    void finishActivity();

    void closeTab(int index);

    void switchToTab(int index);

    void closeOtherTabs(int index);
}
