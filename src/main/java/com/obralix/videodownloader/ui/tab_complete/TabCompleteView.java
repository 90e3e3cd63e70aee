/*
 * Requests the completed-downloads presenter can make of its screen: wiring the adapter, the
 * delete, rename and properties dialogs, ads, the empty text and the selection-mode header.
 */
package com.obralix.videodownloader.ui.tab_complete;

import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.ui.base.BaseView;
import com.obralix.videodownloader.ui.tab_complete.adapter.CompleteAdapter;

public interface TabCompleteView extends BaseView {

    void setAdapter(CompleteAdapter completeAdapter);

    void showDeleteDialog(String name, DownloadItem video);

    void showRenameDialog(DownloadItem video);

    void showAds(boolean isShow);

    /**
     * Reports the last visibility hint the tab was given.
     */
    boolean isUserVisible();

    void scrollToTop();

    void showProperties(DownloadItem video);

    void setEmptyText(String emptyText);

    void setSelectionMode(boolean isSelectionMode);

    void setSelectedCountText(String selectedCount);

    void setSelectAllIcon(boolean isSelectAll);
}
