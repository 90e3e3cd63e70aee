/*
 * The view contract that the presenter drives: a loaded item list and row refreshes, in addition
 * to BaseView.
 */
package com.obralix.videodownloader.ui.frm;

import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.ui.base.BaseView;

import java.util.List;

public interface BottomSheetView extends BaseView {
    /**
     * key may be empty, and the implementation then stores the list under url instead.
     */
    void onVideosLoaded(String url, String key, List<DownloadItem> links);

    void refreshVideo(DownloadItem videoItem);
}
