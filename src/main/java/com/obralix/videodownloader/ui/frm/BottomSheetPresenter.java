/*
 * Builds the list of downloadable items for the bottom sheet along one of two routes: parsing
 * sniffed page links (initTypeOneData) or wrapping a single direct URL (initFromUrl). Both make
 * fresh copies with derived file names, hand them to the view's onVideosLoaded, and then look up
 * file sizes in the background. Each resolved item is written into the shared static
 * TabTabChildView.videoDataCache and refreshed in the view. Every view call is guarded by
 * getView(), so results that arrive after detachView are skipped, and so is caching inside
 * saveVideos.
 */
package com.obralix.videodownloader.ui.frm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BasePresenter;
import com.obralix.videodownloader.ui.tab_tab.TabTabChildView;
import com.obralix.videodownloader.ui.tab_tab.VideoLinkParser;
import com.obralix.videodownloader.ui.tab_tab.choose_item_download.ChooseDownloadAdapter;
import com.obralix.videodownloader.util.VideoFormats;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BottomSheetPresenter extends BasePresenter<BottomSheetView> {

    public BottomSheetPresenter(Context context) {
        super(context);
    }

    public void initTypeOneData(String videoId, final String key, TabTabChildView.SniffedMedia item, final String url) {
        Log.e("initDataTypeOne", "id :" + videoId);
        setLoadingState(LoadingState.SHOW_LOADING);
        // item must be non-null, because its links are read at once. Only the SniffedMedia parcel
        // from newInstanceWithItem supplies it.
        ArrayList<String> listMediaInfos = new ArrayList<>(item.getLinks());
        String title = item.getPageTitle();
        VideoLinkParser.findVideoLinks(0, videoId, title, listMediaInfos, item.getPageUrl(), new VideoLinkParser.LinksCallback() {

            @Override
            public void onSuccess(List<DownloadItem> items) {
                // Loading is hidden here only on success. The error paths rely on the view's
                // message handling to stop the spinner.
                setLoadingState(LoadingState.HIDEN_LOADING);
                if (items.size() > 0) {
                    // The raw parsed items are cached under the page URL before copying. The
                    // copies are then cached again under the same URL as their sizes resolve.
                    TabTabChildView.videoDataCache.put(url, items);
                    processVideos(items, key, url);
                } else {
                    if (getView() == null) return;
                    getView().showMessage(R.string.msg_video_not_found_a);
                }
            }

            @Override
            public void onError(String messageError) {
                if (getView() == null) return;
                getView().showMessage(R.string.msg_video_not_found_a);
            }
        });

    }

    private void setLoadingState(LoadingState state) {
        if (getView() == null) return;
        switch (state) {
            case SHOW_LOADING:
                getView().showLoading();
                break;
            case HIDEN_LOADING:
                getView().hideLoading();
                break;
        }
    }

    public void initFromUrl(String downloadUrl, String key, String url) {
        setLoadingState(LoadingState.SHOW_LOADING);
        DownloadItem newItem = new DownloadItem();
        // hasAudio set to true sends processSingleVideo down its second branch, where the file
        // name always comes from the URL and also serves as the display name.
        newItem.hasAudio = true;
        newItem.setDownloadUrl(downloadUrl);
        processSingleVideo(newItem, key, url);
    }

    /**
     * key is the cache key handed to the view. url is the page URL; it is also stored as each
     * copy's MIME type and used as the save key.
     */
    private void processVideos(List<DownloadItem> items, String key, String url) {
        List<DownloadItem> temp = new ArrayList<>();
        for (DownloadItem item : items) {
            DownloadItem videoBean = new DownloadItem();
            videoBean.setMimeType(url);
            String fileName;
            fileName = item.getFileName();
            // take the file name from the last path segment before the extension
            if (TextUtils.isEmpty(fileName) || ((item.getDownloadUrl().contains("/")) && (!item.getDownloadUrl().contains("saveoffline.com")) && (!url.contains("dailymotion")))) {
                String downloadUrl;
                downloadUrl = item.getDownloadUrl();
                String pattern = VideoFormats.findDottedExtension(downloadUrl);
                if (pattern != null) {
                    String[] parts = downloadUrl.split(pattern);
                    if (parts[0].contains("/")) {
                        String[] segments = parts[0].split("/");
                        fileName = segments[segments.length - 1];
                    } else {
                        fileName = String.valueOf(System.currentTimeMillis());
                    }
                } else {
                    // Without a known extension, the current time in milliseconds stands in as the
                    // file name.
                    fileName = String.valueOf(System.currentTimeMillis());
                }
            }
            String downloadUrl = String.valueOf(item.getDownloadUrl());
            videoBean.hasVideo = item.hasVideo;
            videoBean.streamUrl = item.streamUrl;
            videoBean.pageUrl = item.pageUrl;
            videoBean.setName(item.getName());
            videoBean.totalSize = item.totalSize;
            videoBean.suffix = item.suffix;
            videoBean.setFileName(fileName);
            videoBean.setDownloadUrl(downloadUrl);
            temp.add(videoBean);
        }
        if (getView() != null) {
            // The view is given the copies before the size lookups start, so refreshVideo always
            // finds its adapter.
            getView().onVideosLoaded(url, key, temp);
        }
        saveVideos(url, temp);
    }

    void saveVideos(final String key, List<DownloadItem> items) {
        // An empty list starts no lookups, which is why the fragment may pass a fully sized cached
        // list without checking it.
        if (items.isEmpty()) return;
        VideoLinkParser.processItems(items, new VideoLinkParser.ItemCallback<DownloadItem>() {
            @Override
            public void onItem(DownloadItem item) {
                // After detach, an item is neither cached nor refreshed.
                if (getView() == null) return;
                cacheVideo(key, item);
                getView().refreshVideo(item);
            }

            @Override
            public void onComplete(boolean done, DownloadItem item) {

            }

            @Override
            public void onError(String messageError) {

            }
        });
    }

    /**
     * Keeps the cache list for a key in step with each item as it is resolved. The list is put
     * back even when it was already in the map, so a list newly created for an unknown key is
     * stored.
     */
    private void cacheVideo(String key, DownloadItem item) {
        List<DownloadItem> listData = TabTabChildView.videoDataCache.get(key);
        // A negative index appends this item to the key's list (a new one when the key has none);
        // otherwise the matching position is overwritten.
        int pos = ChooseDownloadAdapter.indexOfItem(item, listData);
        if (listData == null) listData = new ArrayList<>();
        if (pos < 0) Objects.requireNonNull(listData).add(item);
        else Objects.requireNonNull(listData).set(pos, item);
        TabTabChildView.videoDataCache.put(key, listData);
    }

    private void processSingleVideo(DownloadItem videoInfo, final String key, final String url) {
        final DownloadItem itemCopy = new DownloadItem();
        itemCopy.setMimeType(url);
        // An item with no URL shows the not-found message and produces no list, so onVideosLoaded
        // is never called.
        if (TextUtils.isEmpty(videoInfo.getDownloadUrl())) {
            if (getView() != null) {
                getView().showMessage(R.string.msg_video_not_found_a);
            }
            return;
        }
        // Without audio, an existing file name is kept and only an empty one is derived from the
        // URL. With audio, the name is always derived, falling back to the current time in
        // milliseconds.
        if (!videoInfo.hasAudio) {
            String fileName = videoInfo.getFileName();
            if (TextUtils.isEmpty(fileName)) {
                String path = videoInfo.getDownloadUrl();
                String pattern = VideoFormats.findDottedExtension(path);
                if (pattern != null) {
                    String[] parts = path.split(pattern);
                    if (parts[0].contains("/")) {
                        String[] segments = parts[0].split("/");
                        fileName = segments[segments.length - 1];
                    } else {
                        fileName = String.valueOf(System.currentTimeMillis());
                    }
                } else {
                    fileName = String.valueOf(System.currentTimeMillis());
                }
            }
            String downloadUrl = String.valueOf(videoInfo.getDownloadUrl());
            itemCopy.hasVideo = videoInfo.hasVideo;
            itemCopy.streamUrl = videoInfo.streamUrl;
            itemCopy.pageUrl = videoInfo.pageUrl;
            itemCopy.suffix = videoInfo.suffix;
            itemCopy.setFileName(fileName);
            itemCopy.setName(videoInfo.getName());
            itemCopy.setDownloadUrl(downloadUrl);
        } else {
            String path = videoInfo.getDownloadUrl();
            String pattern = VideoFormats.findDottedExtension(path);
            String fileName = String.valueOf(System.currentTimeMillis());
            if (pattern != null) {
                String[] parts = path.split(pattern);
                if (parts[0].contains("/")) {
                    String[] segments = parts[0].split("/");
                    fileName = segments[segments.length - 1];
                }
            }
            itemCopy.suffix = videoInfo.suffix;
            itemCopy.setFileName(fileName);
            itemCopy.setName(fileName);
            itemCopy.setDownloadUrl(videoInfo.getDownloadUrl());
        }
        if (getView() != null) {
            List<DownloadItem> items = new ArrayList<>();
            items.add(itemCopy);
            // The single copy is shown before its size is known, and is then refreshed in place
            // once the size arrives.
            getView().onVideosLoaded(url, key, items);
        }
        VideoLinkParser.fetchFileSize(itemCopy.getDownloadUrl(), new VideoLinkParser.SizeCallback() {
            @Override
            public void onSize(int size) {
                // The size goes into itemCopy.size, which the fragment's saveNewVideos treats as
                // already processed when above zero. The copy is cached under url.
                itemCopy.size = size;
                cacheVideo(url, itemCopy);
                if (getView() != null) {
                    getView().refreshVideo(itemCopy);
                }

            }

            @Override
            public void onError(String messageError) {

            }
        });
    }

    /**
     * Names the two spinner states that setLoadingState forwards to the view.
     */
    public enum LoadingState {
        SHOW_LOADING,
        HIDEN_LOADING
    }


}
