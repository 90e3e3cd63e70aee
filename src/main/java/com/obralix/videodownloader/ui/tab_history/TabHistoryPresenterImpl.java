/*
 * Drives the history tab. It builds a pager with two HistoryFragment pages, created with 0 and 1
 * and labelled recent and bookmark, and routes toolbar actions to the pages. Most methods loop
 * over the adapter's fragments and act only on those whose user-visible hint is set, which is
 * normally the page on screen. They do nothing until setupAdapter has created pagerAdapter.
 * setupAdapter itself needs an attached view because it calls getView().setAdapter.
 */
package com.obralix.videodownloader.ui.tab_history;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BasePresenter;
import com.obralix.videodownloader.ui.tab_history.adapter.TabFragmentAdapter;
import com.obralix.videodownloader.ui.tab_history.history.HistoryFragment;

public class TabHistoryPresenterImpl<V extends TabHistoryView> extends BasePresenter<V> implements TabHistoryPresenter<V> {
    /**
     * Stays null until setupAdapter runs; the loop methods check for this.
     */
    private TabFragmentAdapter<HistoryFragment> pagerAdapter = null;
    /**
     * Time of the last accepted select-all click; it starts at 0, so the first click always
     * passes.
     */
    private long lastClickTime;

    public TabHistoryPresenterImpl(Context context) {
        super(context);
    }

    public void setupAdapter(FragmentManager fragmentManager) {
        pagerAdapter = new TabFragmentAdapter<>(fragmentManager);
        // Page order fixes the tab order: index 0 is recent and index 1 is bookmark.
        pagerAdapter.addFragment(HistoryFragment.newInstance(0), context.getResources().getString(R.string.lbl_recent));
        pagerAdapter.addFragment(HistoryFragment.newInstance(1), context.getResources().getString(R.string.lbl_bookmark));
        getView().setAdapter(pagerAdapter);
    }

    /**
     * Ids other than cancel and delete are ignored.
     */
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                cancelSelection();
                break;
            case R.id.iv_delete:
                deleteSelected();
                break;
        }
    }

    /**
     * The first delete press enters selection mode on the visible page, and a second press while
     * selecting asks for confirmation.
     */
    public void deleteSelected() {
        if (pagerAdapter != null) {
            for (HistoryFragment historyFragment : pagerAdapter.getFragments()) {
                if (historyFragment != null && historyFragment.getUserVisibleHint()) {
                    if (historyFragment.isInSelectionMode()) {
                        historyFragment.showDeleteConfirmation();
                    } else {
                        historyFragment.enterSelectionMode();
                    }
                }
            }
        }
    }

    public void cancelSelection() {
        if (pagerAdapter != null) {
            for (HistoryFragment historyFragment : pagerAdapter.getFragments()) {
                if (historyFragment != null && historyFragment.getUserVisibleHint()) {
                    historyFragment.clearSelection();
                }
            }
        }
    }

    public void setEmptyState(boolean visible) {
        if (pagerAdapter != null) {
            for (HistoryFragment historyFragment : pagerAdapter.getFragments()) {
                if (historyFragment != null && historyFragment.getUserVisibleHint()) {
                    // Visibility of the outer tab is passed on to the visible page.
                    historyFragment.setEmptyState(visible);
                }
            }
        }
    }

    public void onPageSelected(int position) {
        // Clears the selection of the page at the selected index, whether or not its hint is set
        // yet.
        HistoryFragment historyFragment = pagerAdapter.getFragmentAt(position);
        if (historyFragment != null) {
            historyFragment.clearSelection();
        }
    }

    public void selectAll() {
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        // Clicks within 500 ms are dropped. For example, with clicks at 1000 and 1300 ms, the
        // second (300 ms) is ignored and lastClickTime stays 1000, so a click at 1600 ms (600 ms)
        // passes.
        if (elapsedTime > 500) {
            if (pagerAdapter != null) {
                for (HistoryFragment historyFragment : pagerAdapter.getFragments()) {
                    if (historyFragment != null && historyFragment.getUserVisibleHint()) {
                        historyFragment.toggleSelectAll();
                    }
                }
            }
            // Updated only for accepted clicks, so ignored clicks do not extend the window.
            lastClickTime = currentClickTime;
        }
    }

    /**
     * When the tab is hidden, the visible page closes its open dialogs.
     */
    public void onHidden() {
        if (pagerAdapter != null) {
            for (HistoryFragment historyFragment : pagerAdapter.getFragments()) {
                if (historyFragment != null && historyFragment.getUserVisibleHint()) {
                    historyFragment.dismissDialogs();
                }
            }
        }
    }

}
