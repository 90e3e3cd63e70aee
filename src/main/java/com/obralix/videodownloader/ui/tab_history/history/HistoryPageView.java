/*
 * Screen contract for the history page. Adapters for bookmarks and recent items are handed in,
 * selection state drives the toolbar, the count text and the select-all icon, and deletes pass
 * through a confirm step first.
 */
package com.obralix.videodownloader.ui.tab_history.history;

import com.obralix.videodownloader.data.models.Bookmark;
import com.obralix.videodownloader.ui.base.BaseView;
import com.obralix.videodownloader.ui.tab_history.adapter.BookmarkAdapter;
import com.obralix.videodownloader.ui.tab_history.adapter.RecentAdapter;

/**
 * Screen operations called by HistoryPresenter. onLoadFinished follows every load, including a
 * failed one.
 */
public interface HistoryPageView extends BaseView {
    void showBookmarkEditor(Bookmark bookmark);

    void setBookmarkAdapter(BookmarkAdapter bookmarkAdapter);

    void setRecentAdapter(RecentAdapter recentAdapter);

    /**
     * Takes the single entry to delete; showDeleteSelectedConfirm covers the multi-select case
     * with a ready-made message.
     */
    void showDeleteConfirm(Object object);

    void setSelectAllIcon(boolean isSelectAll);

    void setSelectedCountText(String selectedCount);

    void setEmptyState(boolean visible);

    void showDeleteSelectedConfirm(String message);

    void setSelectionToolbarVisible(boolean visible);

    void setEmptyMessage(String message);

    void setSelectionActive(boolean selectionActive);

    void onLoadFinished();
}
