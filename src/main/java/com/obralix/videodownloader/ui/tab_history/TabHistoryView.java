/*
 * View contract through which the history presenter hands the fragment its tab pager adapter.
 */
package com.obralix.videodownloader.ui.tab_history;

import com.obralix.videodownloader.ui.base.BaseView;
import com.obralix.videodownloader.ui.tab_history.adapter.TabFragmentAdapter;

public interface TabHistoryView extends BaseView {
    void setAdapter(TabFragmentAdapter pagerAdapter);
}
