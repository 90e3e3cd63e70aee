package com.obralix.videodownloader.ui.frm;

import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.ui.base.BaseView;

import java.util.List;

/**
 * The second argument of onVideosLoaded is used as the cache key, not as a MIME type.
 */
public interface BottomSheetView extends BaseView {
    void onVideosLoaded(String url, String mimeType, List<DownloadItem> links);

    void addVideo(DownloadItem videoItem);
}
