/*
 * Drives the downloading tab by loading pending downloads from the repository into a list that
 * backs the adapter. It routes row and toolbar clicks to the download service or to view dialogs.
 * It also applies status broadcasts from a local receiver to that list, the stored records and any
 * visible rows. The list `downloads` is the state shared by loading, the receiver, removal and
 * retry, and every change to it is followed by an adapter notify. registerReceiver must run before
 * broadcasts can arrive, and unregisterReceiver when the view goes away; status handling finds
 * items by download id, while removal and retry match them by download URL.
 */
package com.obralix.videodownloader.ui.tab_downloading;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.obralix.videodownloader.BaseApplication;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.receivers.DownloadReceiver;
import com.obralix.videodownloader.service.DownloadService;
import com.obralix.videodownloader.ui.base.BasePresenter;
import com.obralix.videodownloader.ui.main.MainActivity;
import com.obralix.videodownloader.ui.tab_downloading.adapter.DownloadingAdapter;
import com.obralix.videodownloader.util.LogUtils;
import com.obralix.videodownloader.event.EventMessage;
import com.obralix.videodownloader.event.EventType;
import com.obralix.videodownloader.share.PopupMenus;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DownloadingPresenter<V extends DownloadingView> extends BasePresenter<V> implements View.OnClickListener, DownloadingPresenterContract<V> {
    /**
     * Stays null until the first load result arrives; the receiver, removal and retry paths skip
     * list changes while it is null.
     */
    private DownloadingAdapter adapter;
    /**
     * Each new DownloadingAdapter is built over this instance; loading clears and refills it in
     * place, and each removal or insert elsewhere is followed by an adapter notify call.
     */
    private List<DownloadItem> downloads = new ArrayList<>();
    /**
     * Time of the last accepted pause press; zero before the first.
     */
    private long lastPauseClickTime;
    /**
     * The presenter is the popup's item-click listener, so menu item taps arrive in onClick
     * alongside the more icon.
     */
    private PopupMenus popupMenu;

    public DownloadingPresenter(Context context) {
        super(context);
        popupMenu = new PopupMenus(context);
        popupMenu.setItemClickListener(this);
    }


    /**
     * Fetches on the io scheduler and delivers on the main thread, so onDownloadsLoaded may touch
     * the view and the list; the subscription is kept in BaseApplication's disposables.
     */
    public void loadDownloads() {
        getView().setEmptyText(context.getString(R.string.lbl_empty_downloading));
        BaseApplication.getInstance().addDisposable(getRepository().fetchDownloads(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDownloadsLoaded, this::onLoadError));
    }

    /**
     * Replaces the list contents with the fetched result. With results and an adapter already set,
     * a full refresh is enough; with an empty result a new adapter is always built and set, which
     * reruns setAdapter's recycler and empty-view setup. Example: a first load of 3 creates the
     * adapter, a later load of 2 only notifies, and a load of 0 sets a new adapter over the empty
     * list. The badge update runs in every case.
     */
    private void onDownloadsLoaded(List<DownloadItem> list) throws Exception {
        downloads.clear();
        if (list.size() > 0) {
            downloads.addAll(list);
            if (adapter == null) {
                adapter = new DownloadingAdapter(downloads);
                getView().setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            adapter = new DownloadingAdapter(downloads);
            getView().setAdapter(adapter);
        }

        ((MainActivity) context).updateDownloadingBadge(false);
    }

    /**
     * Only reports a generic message; the list and adapter keep their previous contents.
     */
    private void onLoadError(Throwable err) throws Exception {
        getView().showMessage(R.string.some_error);
    }


    /**
     * Called from the adapter's item click listener with the tapped button; position is not used
     * here, and the item identifies the row.
     */
    public void onItemAction(View v, int position, DownloadItem downloadItem) {
        switch (v.getId()) {
            case R.id.btn_pause:
                // Presses within a second of the last accepted one are ignored
                long currentPauseClickTime = System.currentTimeMillis();
                // Example: presses at 5000 and 5600 ms differ by 600, so the second is dropped;
                // one at 6100 differs by 1100 from the accepted press at 5000 and starts the item.
                if (currentPauseClickTime - lastPauseClickTime > 1000) {
                    lastPauseClickTime = currentPauseClickTime;
                    DownloadService.startDownload(context, downloadItem);
                }
                break;
            case R.id.btn_cancel:
                // Nothing is deleted here; the view's dialog calls deleteDownload only if the user
                // confirms.
                getView().showDeleteDialog(downloadItem);
                break;
            case R.id.btn_web:
                if (downloadItem == null) {
                    return;
                }

                ((MainActivity) context).openUrlInTab(downloadItem.getMimeType());
                break;
            default:
                break;
        }
    }


    /**
     * Serves both the bound more icon and the popup menu items. While the list is empty every id,
     * including the more icon, only shows a message, so the popup never opens on an empty tab.
     */
    @Override
    public void onClick(View v) {
        if (downloads.size() <= 0) {
            getView().showMessage(R.string.msg_no_video_in_list);
            return;
        }
        switch (v.getId()) {
            case R.id.iv_more:
                popupMenu.showDownloadingMenu(v);
                break;
            case R.id.ll_pause_all:
                // Pause-all updates the badge with true; resume-all leaves the badge alone.
                DownloadService.pauseAllDownloads(context);
                ((MainActivity) context).updateDownloadingBadge(true);
                break;
            case R.id.ll_resume_all:
                DownloadService.resumeAllDownloads(context);
                break;
            case R.id.ll_cancel_all:
                if (downloads.size() > 0) {
                    // Confirming leads to stopDownloadService; the list itself is cleared later,
                    // when the receiver's cancelAllDownloads hook runs.
                    getView().showCancelAllDialog();
                } else {
                    getView().showMessage(R.string.msg_no_video_in_list);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each override runs the DownloadReceiver hook first, then updates the shared list, stored
     * records, visible rows and the activity badge.
     */
    private DownloadReceiver receiver = new DownloadReceiver() {

        @Override
        protected void cancelAllDownloads() {
            super.cancelAllDownloads();
            // Skipped when no adapter exists or the list is already empty; otherwise the list is
            // cleared, the adapter refreshed and the empty view shown.
            if (adapter != null && downloads.size() > 0) {
                downloads.clear();
                adapter.notifyDataSetChanged();
                ((MainActivity) context).updateDownloadingBadge(true);
                getView().showEmptyView(true);
            }
        }

        @Override
        protected void drawBadge() {
            super.drawBadge();
            ((MainActivity) context).updateDownloadingBadge(false);
        }

        // The broadcast item only carries values. The list's own instance is found by download id
        // and changed field by field, and an unknown id ends the method. Visible rows are patched
        // through their view holders rather than by adapter notifies.
        @Override
        protected void onAppInfoReceived(DownloadItem downloadItem) {
            super.onAppInfoReceived(downloadItem);
            int status = downloadItem.getStatus();
            DownloadItem item = findDownloadById(downloadItem.getDownloadId());
            int position = downloads.indexOf(item);
            Log.i("POSITION", ">>>>>>>>>>>>>>>>>>" + position);
            if (item == null)
                return;

            switch (status) {
                case 0:
                    item.setStatus(0);
                    item.restart = false;
                    // No schedulers or callbacks are attached to this save, unlike the saves for
                    // statuses 2 to 5.
                    getRepository().updateDownload(item).subscribe();
                    if (isPositionVisible(position)) {
                        Log.i("onDownloading", "STATUS_START");
                        ((MainActivity) context).updateDownloadingBadge(false);
                        DownloadingAdapter.DownloadViewHolder holder = getViewHolder(position);
                        holder.ivError.setVisibility(View.GONE);
                        holder.progressBar.setIndeterminate(true);
                        holder.progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.color_progress), PorterDuff.Mode.SRC_IN);
                    }
                    break;
                // Status 7 changes only the in-memory status and the visible row; nothing is
                // saved.
                case 7:
                    item.setStatus(7);
                    if (isPositionVisible(position)) {
                        DownloadingAdapter.DownloadViewHolder holder = getViewHolder(position);
                        holder.progressBar.setIndeterminate(true);
                        holder.ivError.setVisibility(View.GONE);
                        holder.tvProgress.setText(context.getString(item.getStatusTextRes()));
                        holder.progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.color_progress), PorterDuff.Mode.SRC_IN);
                    }
                    break;
                // Status 1 copies the transfer fields onto the list item without saving them, so
                // the stored record keeps its last saved values.
                case 1:
                    item.setIdDownload(downloadItem.getIdDownload());
                    item.setStatus(1);
                    item.setProgress(downloadItem.getProgress());
                    item.setThumbnail(downloadItem.getThumbnail());
                    item.setSize(downloadItem.getSize());
                    item.setChunk(downloadItem.isChunk());
                    if (isPositionVisible(position)) {
                        DownloadingAdapter.DownloadViewHolder holder = getViewHolder(position);
                        // Progress comes from getProgress, truncated by the int cast. The
                        // progress text comes from getThumbnail, and isChunk picks
                        // indeterminate mode.
                        holder.progressBar.setIndeterminate(item.isChunk());
                        holder.progressBar.setProgress((int) item.getProgress());
                        holder.tvProgress.setText(item.getThumbnail());
                        holder.btnPause.setImageResource(R.drawable.ic_pause);
                        holder.btnPause.setColorFilter(Color.argb(255, 255, 255, 255));
                    }
                    break;
                // After the row update, the stored copy is read back by id. If marked for
                // restart, it is restarted with its progress zeroed; otherwise it is removed
                // through requestCancel.
                case 6:
                    item.setStatus(status);
                    item.restart = downloadItem.restart;
                    if (isPositionVisible(position)) {
                        Log.i("onDownloading", "STATUS_CANCEL");
                        DownloadingAdapter.DownloadViewHolder holder = getViewHolder(position);
                        holder.tvProgress.setText(context.getString(item.getStatusTextRes()));
                        holder.progressBar.setIndeterminate(false);
                    }
                    // The branch follows the restart flag of the repository's copy, looked up by
                    // the broadcast id, not the flag just copied onto the list item.
                    DownloadItem deletedItem = getRepository().findDownloadById(downloadItem.getDownloadId());
                    if (deletedItem.restart) {
                        deletedItem.setProgress(0L);
                        DownloadService.startDownload(context, deletedItem);
                    } else {
                        requestCancel(deletedItem);
                    }
                    break;
                case 2:
                    item.restart = downloadItem.restart;

                    item.setDownloadId(downloadItem.getDownloadId());
                    item.setStatus(2);
                    item.setProgress(downloadItem.getProgress());
                    item.setThumbnail(downloadItem.getThumbnail());
                    item.setComplete(false);
                    item.setSize(downloadItem.getSize());
                    item.setPath(downloadItem.getPath());
                    // The save runs and calls back on the io scheduler, and the helpers at the end
                    // of the receiver ignore the result and only log failures, so the row update
                    // below does not wait for it. Statuses 3, 4 and 5 save the same way.
                    getRepository()
                            .updateDownload(item)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribe(result -> ignorePausedSaveResult(result), error -> logPausedSaveError(error));

                    if (isPositionVisible(position)) {
                        Log.i("onDownloading", "STATUS_PAUSED");
                        DownloadingAdapter.DownloadViewHolder holder = getViewHolder(position);
                        holder.progressBar.setIndeterminate(false);
                        holder.tvProgress.setText(context.getString(item.getStatusTextRes()));
                        holder.btnPause.setImageResource(R.drawable.ic_popup_resume);
                        holder.ivError.setVisibility(View.GONE);

                        ((MainActivity) context).updateDownloadingBadge(false);
                    }
                    break;
                // Completed: the item is saved as complete, a completion event is posted, and the
                // item leaves the list. The empty view appears once the last entry goes.
                case 3:
                    item.setDownloadId(downloadItem.getDownloadId());
                    item.setStatus(3);
                    item.setProgress(downloadItem.getProgress());
                    item.setThumbnail(downloadItem.getThumbnail());
                    item.setComplete(true);
                    item.setSize(downloadItem.getSize());
                    item.setPath(downloadItem.getPath());
                    item.restart = false;
                    item.setLocation(downloadItem.getLocation());
                    item.setPageUrl(downloadItem.getPageUrl());
                    getRepository()
                            .updateDownload(item)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribe(result -> ignoreCompletedSaveResult(result), error -> logCompletedSaveError(error));
                    // Other subscribers get the completed item through EventBus; the post does not
                    // wait for the save started above.
                    EventBus.getDefault().post(new EventMessage(EventType.UPDATE_DOWNLOAD_COMPLETE, item));
                    if (adapter != null) {
                        // The removal notify uses the position found at the start of this method.
                        downloads.remove(item);
                        adapter.notifyItemRemoved(position);
                    }
                    getView().showMessage(R.string.msg_download_success);
                    if (downloads.size() == 0)
                        getView().showEmptyView(true);
                    ((MainActivity) context).updateDownloadingBadge(false);
                    break;
                case 4:
                    item.setDownloadId(downloadItem.getDownloadId());
                    item.setStatus(4);
                    // The status text is stored in the thumbnail field, the same field that status
                    // 1 shows as progress text.
                    item.setThumbnail(context.getString(item.getStatusTextRes()));
                    getRepository()
                            .updateDownload(item)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribe(result -> ignoreNetworkErrorSaveResult(result), error -> logNetworkErrorSaveError(error));

                    if (isPositionVisible(position)) {
                        DownloadingAdapter.DownloadViewHolder holder = getViewHolder(position);
                        holder.progressBar.setIndeterminate(false);
                        holder.tvProgress.setText(context.getString(item.getStatusTextRes()));
                        holder.btnPause.setImageResource(R.drawable.ic_popup_resume);
                        holder.ivError.setVisibility(View.VISIBLE);
                    }
                    ((MainActivity) context).updateDownloadingBadge(false);
                    break;
                case 5:
                    item.setDownloadId(downloadItem.getDownloadId());
                    // Status 5 mirrors status 4 except for its save-error log tag and updating the
                    // badge before the row.
                    item.setStatus(5);
                    item.setThumbnail(context.getString(item.getStatusTextRes()));
                    getRepository()
                            .updateDownload(item)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribe(result -> ignoreServerErrorSaveResult(result), error -> logServerErrorSaveError(error));
                    ((MainActivity) context).updateDownloadingBadge(false);
                    if (isPositionVisible(position)) {
                        DownloadingAdapter.DownloadViewHolder holder = getViewHolder(position);
                        holder.progressBar.setIndeterminate(false);
                        holder.tvProgress.setText(context.getString(item.getStatusTextRes()));
                        holder.btnPause.setImageResource(R.drawable.ic_popup_resume);
                        holder.ivError.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        // Save callbacks for statuses 5, 4, 2 and 3 in that order: results are ignored and
        // failures only logged, so the in-memory item keeps its new values either way.
        private void ignoreServerErrorSaveResult(Boolean result) throws Exception {
            /* no-op */
        }

        private void logServerErrorSaveError(Throwable error) throws Exception {
            Log.i("DOWNLOADSERVICE", error.getMessage());
        }

        private void ignoreNetworkErrorSaveResult(Boolean result) throws Exception {
            /* no-op */
        }

        private void logNetworkErrorSaveError(Throwable error) throws Exception {
            Log.i("onDownloading_HUT", error.getMessage());
        }

        private void ignorePausedSaveResult(Boolean result) throws Exception {
            /* no-op */
        }

        private void logPausedSaveError(Throwable error) throws Exception {
            Log.i("DOWNLOADSERVICE", error.getMessage());
        }

        private void ignoreCompletedSaveResult(Boolean result) throws Exception {
            /* no-op */
        }

        private void logCompletedSaveError(Throwable error) throws Exception {
            Log.i("DOWNLOADSERVICE", error.getMessage());
        }
    };


    public void registerReceiver() {
        // Only local broadcasts with this exact action reach the receiver, so senders must use
        // LocalBroadcastManager and the same action string. The fragment calls this from
        // onCreateView.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obralix.videodownloader:action_download_broad_cast");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    public void unregisterReceiver() {
        // Pairs with registerReceiver; the fragment calls it from onDestroy.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    /**
     * restart is cleared first. The status-6 broadcast path restarts a stored item that is still
     * marked for restart instead of removing it.
     */
    public void deleteDownload(DownloadItem item) {
        item.restart = false;

        DownloadService.cancelDownload(context, item);
        // The list row is removed only in onItemRemoved, after the repository delete succeeds.
        requestCancel(item);
    }

    /**
     * No schedulers are set on this delete, unlike loading and retry; the disposable is kept in
     * BaseApplication's disposables, and a failure shows a generic message.
     */
    private void requestCancel(DownloadItem item) {
        BaseApplication.getInstance().addDisposable(getRepository().deleteDownload(item)
                .subscribe(result -> onItemRemoved(item, result), error -> onRemoveError(error)));
    }

    /**
     * Finds the row by download URL rather than by object or id, removes it and notifies the
     * adapter. Items with status 5 or 4 skip the badge change; any other status stores 2 through
     * updateBadgerDownload and redraws the badge. Example: deleting the last row, of status 2,
     * leaves size 0, so the empty view is shown; that check runs even without an adapter.
     */
    private void onItemRemoved(DownloadItem item, Boolean result) throws Exception {
        if (adapter != null) {
            int index = indexOfDownload(downloads, item);
            downloads.remove(index);
            adapter.notifyItemRemoved(index);
            if (item.getStatus() != 5 && item.getStatus() != 4) {
                getDataStore().updateBadgerDownload(2);
                ((MainActivity) context).updateDownloadingBadge(false);
            }

        }
        if (downloads.size() <= 0)
            getView().showEmptyView(true);
    }

    private void onRemoveError(Throwable error) throws Exception {
        getView().showMessage(context.getString(R.string.some_error));
    }

    /**
     * The insert runs on io and delivers on the main thread; onRetryResult then updates the list
     * and starts the download.
     */
    public void retryDownload(DownloadItem download) {
        BaseApplication.getInstance().addDisposable(getRepository().insertDownload(download)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onRetryResult(download, result), this::onRetryError));
    }

    /**
     * Does nothing unless the insert returned true and an adapter exists, so no download starts
     * otherwise. A row with the same URL is dropped before the item goes to the top. Example:
     * retrying B in [A, B, C] gives [B, A, C].
     */
    private void onRetryResult(DownloadItem download, Boolean result) throws Exception {
        LogUtils.logError(download.getDownloadId() + "");
        if (result && adapter != null) {
            int position = indexOfDownload(downloads, download);
            if (position >= 0) {
                downloads.remove(position);
            }
            downloads.add(0, download);
            adapter.notifyItemInserted(0);

            DownloadService.startDownload(context, download);
        }
    }

    private void onRetryError(Throwable error) throws Exception {
        getView().showMessage(R.string.some_error);
    }

    /**
     * Linear scan comparing download URLs; the first match wins, so items sharing a URL resolve to
     * the lowest index, and -1 means no match.
     */
    public static int indexOfDownload(List<DownloadItem> downloads, DownloadItem download) {
        for (int i = 0; i < downloads.size(); i++) {
            if (downloads.get(i).getDownloadUrl().equals(download.getDownloadUrl())) {
                return i;
            }
        }
        return -1;
    }

    public void stopDownloadService() {
        // Called from the cancel-all dialog's confirm button.
        DownloadService.cancelAllDownloads(context);
    }

    public void dismissPopupMenu() {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    /**
     * Compares unboxed values, since equal Long values can be distinct objects. A null id, a null
     * entry or an entry with no id never matches, and the result is null when nothing matches.
     */
    public DownloadItem findDownloadById(Long downloadId) {
        if (downloads.size() > 0) {
            for (DownloadItem download : downloads) {
                if (downloadId != null && download != null && download.getDownloadId() != null) {
                    if (download.getDownloadId().longValue() == downloadId.longValue()) {
                        return download;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Quick access viewholder
     *
     * @param position adapter position
     * @return view holder at specified position
     */
    private DownloadingAdapter.DownloadViewHolder getViewHolder(int position) {
        // RecyclerView returns null when no holder is laid out at that position, which is why
        // callers check isPositionVisible first.
        return (DownloadingAdapter.DownloadViewHolder) getView().getRecyclerView().findViewHolderForAdapterPosition(position);
    }

    /**
     * Validate if a certain position is currently visible in recyclerview
     *
     * @param position row to checked
     * @return boolean if it is visible/hidden
     */
    private boolean isPositionVisible(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getView().getRecyclerView().getLayoutManager();
        assert layoutManager != null;
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        // Example: with rows 2 through 6 on screen, position 4 is visible while -1 and 7 are not.
        return (position >= firstVisiblePosition && position <= lastVisiblePosition);
    }
}
