package com.obralix.videodownloader.ui.navigation;

import com.obralix.videodownloader.ui.base.BaseView;

public interface NavigationActions extends BaseView {
    void closeCurrentTab();

    void goHome();

    void goNext();

    void goPrevious();

    void showCloseTabDialog();

    void setAdapter(TabAdapter adapter);

    void finishActivity();

    void openTab(int index);

    void reloadTab(int index);

    void closeTab(int index);
}
