/*
 * Shows a bottom sheet that lists the download choices for one video, and passes the user's
 * download, re-download or play action back to the host through BottomSheetCallback. When the view
 * is created, the host's cache is checked under the video key, or under the page URL when there is
 * no key. A non-empty cached list is shown at once; otherwise BottomSheetPresenter loads the links
 * and calls back onVideosLoaded, refreshVideo, showLoading/hideLoading or showMessage. setCallback
 * must be called before the sheet's view is created, and the presenter is built in onAttach and
 * attached in onCreateView before any loading starts.
 */
package com.obralix.videodownloader.ui.frm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseActivity;
import com.obralix.videodownloader.ui.custom_view.RotateLoading;
import com.obralix.videodownloader.ui.tab_tab.TabTabChildView;
import com.obralix.videodownloader.ui.tab_tab.choose_item_download.ChooseDownloadAdapter;
import com.obralix.videodownloader.util.MediaUtils;
import com.obralix.videodownloader.util.NetworkUtils;
import com.obralix.videodownloader.util.RecyclerViewUtils;
import com.obralix.videodownloader.util.TimeFormatter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener, BottomSheetView {
    @BindView(R.id.list_link_video)
    public RecyclerView viewList;
    @BindView(R.id.title_video)
    public TextView mtitleVideo;
    @BindView(R.id.time_video)
    public TextView mDurationVideo;

    @BindView(R.id.loading_view)
    public View mLoading;


    @BindView(R.id.main_data)
    public View mMain;
    @BindView(R.id.error_view)
    public View mError;
    @BindView(R.id.message_error)
    public TextView mTextError;
    @BindView(R.id.rotateloading)
    public RotateLoading rotateLoading;

    /**
     * Picks the loading route in loadVideos: ONE parses sniffed media and THREE treats the info
     * string as a direct download URL. Any other value loads nothing.
     */
    private MediaUtils.Quantity downloadType;
    private Activity activity;
    private String url;
    private Unbinder unbinder;
    private BottomSheetCallback callback;
    private BottomSheetPresenter presenter;
    /**
     * True only when the list came from the host's cache; showVideoList then asks the presenter to
     * resolve the items that still lack a size.
     */
    boolean fromCache;
    private ChooseDownloadAdapter adapter;

    /**
     * Null when built by newInstanceWithItem, so the page URL becomes the cache key for that
     * sheet.
     */
    private String videoKey;


    /**
     * downloadType is kept in a field rather than the arguments bundle. The strings are read back
     * from the arguments in onViewCreated and loadVideos.
     */
    public static BottomSheetFragment newInstance(MediaUtils.Quantity downloadType, String infoVideo, String videoKey, String url) {
        Log.e("newInstance", "id :" + infoVideo);
        BottomSheetFragment fragment = new BottomSheetFragment();
        Bundle bundle = new Bundle();
        fragment.downloadType = downloadType;
        bundle.putString("infovideo", infoVideo);
        bundle.putString("key", videoKey);
        bundle.putString("URL", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Used for the ONE route. The SniffedMedia parcel stored here is the only source of the item
     * that loadVideos hands to initTypeOneData. No "key" is stored, so the sheet caches under the
     * page URL.
     */
    public static BottomSheetFragment newInstanceWithItem(MediaUtils.Quantity downloadType, String infoVideo, TabTabChildView.SniffedMedia sniffedMedia, String url) {
        BottomSheetFragment fragment = new BottomSheetFragment();
        Bundle bundle = new Bundle();
        fragment.downloadType = downloadType;
        bundle.putString("infovideo", infoVideo);
        bundle.putParcelable("ITEM_DOWNLOAD", sniffedMedia);
        bundle.putString("URL", url);

        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(BottomSheetCallback callback) {
        this.callback = callback;
    }

    /**
     * Both overloads build a fresh presenter. Whichever runs last leaves its presenter in the
     * field, and that one is attached in onCreateView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        presenter = new BottomSheetPresenter(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        presenter = new BottomSheetPresenter(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is attached before inflation so that presenter callbacks started from
        // onViewCreated already find it.
        attachView(this);
        return inflater.inflate(R.layout.frm_bottom_sheet, container, false);
    }

    private void attachView(BottomSheetFragment fragment) {
        presenter.attachView(fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The bound views must exist before onVideosLoaded or loadVideos touches them.
        unbinder = ButterKnife.bind(this, view);
        if (getArguments() != null) {
            videoKey = getArguments().getString("key");
            url = getArguments().getString("URL");
            List<DownloadItem> items;
            // The same choice of key (the video key, or else the page URL) is used again in
            // onVideosLoaded when the list is stored, so a later sheet for the same video finds it
            // here.
            if (TextUtils.isEmpty(videoKey)) {
                items = callback.getVideos(url);
            } else {
                items = callback.getVideos(videoKey);
            }
            if (items != null && !items.isEmpty()) {
                fromCache = true;
                onVideosLoaded(url, videoKey, items);
            } else {
                loadVideos();
            }
        }
    }

    private void loadVideos() {
        assert getArguments() != null;
        switch (downloadType) {
            case ONE:
                String data = getArguments().getString("infovideo");
                TabTabChildView.SniffedMedia item = getArguments().getParcelable("ITEM_DOWNLOAD");
                presenter.initTypeOneData(data, videoKey, item, url);
                break;
            case THREE:
                String urlDownload = getArguments().getString("infovideo");
                presenter.initFromUrl(urlDownload, videoKey, url);
                break;
        }
    }

    private void showVideoList(List<DownloadItem> items) {
        // The adapter is created once and reused. setItems replaces its rows each time a list is
        // shown, and the fragment itself handles clicks on the download and view buttons.
        RecyclerViewUtils.setupRecyclerView(viewList, new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        if (adapter == null) {
            adapter = new ChooseDownloadAdapter(new ArrayList<>());
        }
        viewList.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setItems(items);
        if (fromCache) {
            saveNewVideos(items);
        }
    }

    private void saveNewVideos(List<DownloadItem> downloadItems) {
        // only items whose size is not set yet are passed on
        List<DownloadItem> items = new ArrayList<>();
        for (DownloadItem item : downloadItems) {
            // An item with size above zero already has a size from the presenter's fetch, so
            // it is not resolved again. An empty result makes presenter.saveVideos return at once.
            if (item.size <= 0) {
                items.add(item);
            }
        }
        presenter.saveVideos(url, items);
    }

    @SuppressLint("SetTextI18n")
    private void showVideoInfo(DownloadItem downloadItem) {
        // A totalSize of zero hides the duration line. Otherwise the value is scaled by 1000
        // before formatting, so 90 becomes 90000 and is formatted as 90 seconds.
        if (downloadItem.totalSize == 0) {
            mDurationVideo.setVisibility(View.GONE);
        } else {
            mDurationVideo.setText(TimeFormatter.formatDuration(downloadItem.totalSize * 1000L));
        }
        // Falls back to the file name when the item has no display name.
        String name = TextUtils.isEmpty(downloadItem.getName()) ? downloadItem.getFileName() : downloadItem.getName();
        mtitleVideo.setText(name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbinder is set in onViewCreated. Unbinding a second time throws, so this must run once
        // per bound view.
        unbinder.unbind();
        presenter.detachView();
        EventBus.getDefault().unregister(this);
        downloadType = null;
        // With callback null, a presenter result that arrives later stops at the guard in
        // onVideosLoaded instead of touching the view.
        callback = null;
    }

    @Override
    public void showLoading() {
        // Visibility and the spinner animation are switched together, and hideLoading reverses
        // both.
        mLoading.setVisibility(View.VISIBLE);
        rotateLoading.start();
    }

    @Override
    public void hideLoading() {
        mLoading.setVisibility(View.GONE);
        rotateLoading.stop();
    }

    @Override
    public void showMessage(int messageRes) {
        // Only for this message, and only when the type is TWO, the type is switched to ONE and
        // loading is run again. The error is still displayed afterwards in every case.
        if (messageRes == R.string.error_when_generate_video) {
            if (downloadType == MediaUtils.Quantity.TWO) {
                downloadType = MediaUtils.Quantity.ONE;
                loadVideos();
            }
        }
        displayError(messageRes);
    }

    @Override
    public void showMessage(String message) {

    }

    /**
     * Replaces the content area with the error text and stops the spinner. Presenter error paths
     * that never call hideLoading rely on this.
     */
    private void displayError(int messageRes) {
        mError.setVisibility(View.VISIBLE);
        mTextError.setText(messageRes);
        mMain.setVisibility(View.GONE);
        hideLoading();
    }

    @Override
    public void onVideosLoaded(String url, String key, List<DownloadItem> links) {
        // Results can arrive after onDestroy has cleared the callback. They are then dropped.
        if (callback == null) return;
        showContent();
        callback.saveVideos(TextUtils.isEmpty(key) ? url : key, links);
        // links.get(0) needs a non-empty list. The cache path checks this, and the presenter
        // passes either its non-empty parsed list or a one-item list.
        showVideoInfo(links.get(0));

        showVideoList(links);
    }

    private void showContent() {
        mMain.setVisibility(View.VISIBLE);
        mError.setVisibility(View.GONE);
    }

    @Override
    public void refreshVideo(DownloadItem videoItem) {
        // The presenter calls onVideosLoaded before it starts any size lookup, so the adapter
        // exists by the time rows are refreshed.
        adapter.refreshItem(videoItem);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_download:
                // A type_down tag equal to this resource id starts a plain download. Any other
                // value is a message resource shown in the re-download dialog, which opens only
                // when the network is available.
                if ((int) view.getTag(R.id.type_down) == com.utility.R.string.app_name) {
                    callback.downloadVideo((DownloadItem) view.getTag(R.id.data), false);
                } else {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ((BaseActivity) getContext()).showMessage(getString(R.string.msg_network_error));
                    } else {
                        showReDownloadDialog((int) view.getTag(R.id.type_down), (DownloadItem) view.getTag(R.id.data));
                    }
                }
                break;
            case R.id.btn_view:
                // The stored record is looked up by download URL and file name. A complete record
                // is played; otherwise the sheet is dismissed through the callback.
                DownloadItem item = DataManager.getInstance().getRepository().findDownload(((DownloadItem) view.getTag(R.id.data)).getDownloadUrl(), ((DownloadItem) view.getTag(R.id.data)).getFileName());
                if (item.isComplete()) {
                    callback.playVideo(item);
                } else {
                    callback.dismiss();
                }

                break;
        }
        // The sheet closes after a click on either button, even while the re-download dialog is
        // still open.
        dismissAllowingStateLoss();
    }

    private void showReDownloadDialog(int messageRes, final DownloadItem item) {
        // Ask the user to confirm downloading the file again
        final BottomSheetCallback callback = this.callback;
        new MaterialDialog.Builder(Objects.requireNonNull(getActivity())).title(R.string.warning_re_download).content(messageRes).titleColor(Color.BLACK).contentColor(Color.BLACK).negativeColor(getResources().getColor(R.color.black)).negativeText(R.string.lbl_cancel).positiveColor(
                getResources().getColor(R.color.black)).positiveText(R.string.lbl_re_download).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                callback.downloadVideo(item, true);
            }
        }).build().show();
    }

    /**
     * getVideos returns the host's cached list for a key (null or empty when there is none).
     * saveVideos stores a list under the same key, and the other three methods carry out the
     * user's choice.
     */
    public interface BottomSheetCallback {
        List<DownloadItem> getVideos(String url);

        void saveVideos(String url, List<DownloadItem> items);

        void dismiss();

        void playVideo(DownloadItem videoItem);

        void downloadVideo(DownloadItem item, boolean redownload);
    }
}
