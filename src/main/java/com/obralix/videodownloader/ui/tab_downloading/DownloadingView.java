/*
 * Operations the downloading presenter calls on its screen: confirmation dialogs, adapter and
 * empty-state setup, and access to the recycler whose holders the presenter updates directly.
 */
package com.obralix.videodownloader.ui.tab_downloading;

import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.ui.base.BaseView;
import com.obralix.videodownloader.ui.custom_view.EmptyRecyclerView;
import com.obralix.videodownloader.ui.tab_downloading.adapter.DownloadingAdapter;

public interface DownloadingView extends BaseView {
    void showDeleteDialog(DownloadItem downloadItem);

    void setAdapter(DownloadingAdapter adapter);

    void showEmptyView(boolean show);

    void setEmptyText(String text);

    EmptyRecyclerView getRecyclerView();

    void showCancelAllDialog();
}
