/*
 * Hosts the downloading list and its presenter. It registers the presenter's broadcast receiver in
 * onCreateView, unregisters it in onDestroy, and asks for the first load in initViews. As the
 * view, it wires each adapter and its row clicks to the presenter, shows the delete and cancel-all
 * confirmation dialogs, and shows the empty state with a native ad. One dialog field serves both
 * dialogs, so only one shows at a time, and hiding the tab closes it.
 */
package com.obralix.videodownloader.ui.tab_downloading;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseFragment;
import com.obralix.videodownloader.ui.base.BasePresenter;
import com.obralix.videodownloader.ui.custom_view.EmptyRecyclerView;
import com.obralix.videodownloader.ui.tab_downloading.adapter.DownloadingAdapter;
import com.obralix.videodownloader.ui.tab_downloading.listener.OnItemClickListener;
import com.obralix.videodownloader.util.RecyclerViewUtils;

public class TabDownloadingFragment extends BaseFragment<DownloadingPresenter> implements DownloadingView {
    @BindView(R.id.rl_download)
    EmptyRecyclerView rlDownload;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.adsEmpty)
    FrameLayout frAds;
    @BindView(R.id.tv_content_empty)
    TextView tvEmpty;

    /**
     * Holds whichever confirmation dialog was built last; both dialog methods return early while
     * it is showing.
     */
    private MaterialDialog dialog;

    public static TabDownloadingFragment newInstance() {

        Bundle args = new Bundle();

        TabDownloadingFragment fragment = new TabDownloadingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        // The activity becomes the presenter's context, which the presenter later casts to
        // MainActivity.
        return new DownloadingPresenter(getActivity());
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered before the view is inflated, so broadcasts can arrive before the list is
        // loaded; the receiver returns early for ids it cannot find.
        presenter.registerReceiver();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_downloading;
    }

    @Override
    protected void initViews(View view) {
        presenter.loadDownloads();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            showEmptyView(isVisibleToUser);
        }
        if (!isVisibleToUser && presenter != null) {
            presenter.dismissPopupMenu();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Only the more icon is bound here; popup item clicks reach the presenter directly through its
     * listener.
     */
    @OnClick(R.id.iv_more)
    public void onClickView(View view) {
        presenter.onClick(view);
    }

    @Override
    public void setAdapter(final DownloadingAdapter adapter) {
        RecyclerViewUtils.setupRecyclerView(getRecyclerView(), new LinearLayoutManager(getActivity()));
        getRecyclerView().setAdapter(adapter);
        getRecyclerView().setEmptyView(emptyView);

        adapter.setItemClickListener(new OnItemClickListener<DownloadItem>() {
            @Override
            public void onItemClick(View v, int position, DownloadItem item) {
                presenter.onItemAction(v, position, item);
            }
        });
    }

    @Override
    public EmptyRecyclerView getRecyclerView() {
        return rlDownload;
    }

    @Override
    public void showDeleteDialog(final DownloadItem item) {
        // Dropped while detached or while a dialog is showing; only the positive button has a
        // handler.
        if (getActivity() == null || (dialog != null && dialog.isShowing()))
            return;

        dialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.lbl_confirm_delete)
                .titleColor(Color.BLACK)
                .contentColor(Color.BLACK)
                .negativeColor(getResources().getColor(R.color.black))
                .negativeText(R.string.lbl_cancel)
                .positiveColor(getResources().getColor(R.color.black))
                .positiveText(R.string.lbl_delete_recent)
                .onPositive((dialog, which) -> onDeleteConfirmed(item))
                .build();
        dialog.show();
    }

    private void onDeleteConfirmed(DownloadItem item) {
        presenter.deleteDownload(item);
    }

    @Override
    public void showEmptyView(boolean show) {
        if (show) {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
            getBaseActivity().showNativeAd(frAds);
        }
    }

    @Override
    public void showCancelAllDialog() {
        if (getActivity() == null || (dialog != null && dialog.isShowing()))
            return;

        dialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.msg_cancel_all)
                .titleColor(Color.BLACK)
                .contentColor(Color.BLACK)
                .negativeColor(getResources().getColor(R.color.black))
                .negativeText(R.string.lbl_cancel)
                .positiveColor(getResources().getColor(R.color.black))
                .positiveText(R.string.lbl_ok)
                .onPositive((dialog, which) -> onCancelAllConfirmed())
                .build();
        dialog.show();
    }

    private void onCancelAllConfirmed() {
        presenter.stopDownloadService();
    }

    @Override
    public void setEmptyText(String text) {
        if (tvEmpty != null) {
            tvEmpty.setText(text);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unregisterReceiver();
    }

    /**
     * The item takes the data store's current location, not its own. Its status is set to 8
     * before the presenter saves and restarts it.
     */
    public void restartDownload(DownloadItem download) {
        download.setLocation(DataManager.getInstance().getDataStore().getLocation());
        download.setStatus(8);
        // retryDownload saves the item, then moves it to the top and starts it if the save returns
        // true.
        presenter.retryDownload(download);
    }
}
