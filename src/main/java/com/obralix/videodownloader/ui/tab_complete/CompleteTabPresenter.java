/*
 * Presenter for the completed-downloads tab: it loads download records from the repository, plays
 * them, selects them, renames them and deletes them. One videos list is shared with the
 * RecyclerView adapter, so each callback changes that list and then notifies the adapter. Row
 * clicks, toolbar icons and popup-menu items all arrive at the single onClick switch. Repository
 * work runs as Rx chains registered with BaseApplication, and their results come back to the
 * private callbacks below. The adapter is null until the first load, so most actions check it
 * first.
 */
package com.obralix.videodownloader.ui.tab_complete;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.videodownloader.BaseApplication;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.share.PopupMenus;
import com.obralix.videodownloader.util.MediaUtils;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.data.models.DownloadRecord;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.service.DownloadService;
import com.obralix.videodownloader.ui.base.BasePresenter;
import com.obralix.videodownloader.ui.main.MainActivity;
import com.obralix.videodownloader.ui.screen_player.PlaylistData;
import com.obralix.videodownloader.ui.tab_complete.adapter.CompleteAdapter;
import com.utility.UtilsLib;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompleteTabPresenter<V extends TabCompleteView> extends BasePresenter<V> implements View.OnClickListener, TabCompleteBaseView<V> {
    /**
     * Created on the first load and replaced whenever a load returns nothing; null before that.
     */
    private CompleteAdapter adapter;

    /**
     * Time of the last accepted select-all click, in milliseconds, used to ignore rapid repeat
     * taps.
     */
    private long lastClickTime;

    /**
     * Backing list handed to every CompleteAdapter, so it must be changed in place and never
     * reassigned.
     */
    private List<DownloadItem> videos = new ArrayList<>();

    /**
     * The popup menu reports its item clicks back to onClick, so the menu cases share the switch
     * with the toolbar and row clicks.
     */
    private PopupMenus moreMenu;

    public CompleteTabPresenter(Context context) {
        super(context);
        moreMenu = new PopupMenus(context);
        moreMenu.setItemClickListener(this);
    }

    /**
     * The empty-state text is set before the query, so it is in place whatever the result. The
     * query runs on the io scheduler and its result arrives on the main thread.
     */
    public void loadVideos() {
        getView().setEmptyText(context.getString(R.string.lbl_empty_video));
        BaseApplication.getInstance().addDisposable(getRepository()
                .fetchDownloads(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showVideos, this::showLoadError));
    }

    /**
     * The adapter wraps the same videos list, so refilling the list and calling
     * notifyDataSetChanged() updates it in place. An empty result always gets a new adapter.
     */
    private void showVideos(List list) throws Exception {
        videos.clear();
        if (list.size() > 0) {
            videos.addAll(list);
            if (adapter == null) {
                adapter = new CompleteAdapter(videos);
                getView().setAdapter(adapter);
            } else adapter.notifyDataSetChanged();

        } else {
            adapter = new CompleteAdapter(videos);
            getView().setAdapter(adapter);
        }
        ((MainActivity) context).updateCompleteBadge(false);
    }

    /**
     * Any load failure shows one generic message and leaves the list as it was.
     */
    private void showLoadError(Throwable e) throws Exception {
        getView().showMessage(R.string.some_error);
    }

    @Override
    public void onClick(View v) {
        // Each menu case reads a DownloadItem from the view's tag and does nothing when the tag is
        // null.
        switch (v.getId()) {
            case R.id.ll_edit_name:
                DownloadItem editItem = (DownloadItem) v.getTag();
                if (editItem == null) return;
                getView().showRenameDialog(editItem);
                break;
            case R.id.ll_open_web:
                DownloadItem downloadItem = (DownloadItem) v.getTag();
                if (downloadItem == null) return;
                ((MainActivity) context).openUrlInTab(downloadItem.getMimeType());
                break;
            case R.id.ll_delete:
                DownloadItem deleteItem = (DownloadItem) v.getTag();
                if (deleteItem == null) return;
                getView().showDeleteDialog(context.getString(R.string.lbl_confirm_delete_only), deleteItem);
                break;
            case R.id.ll_share:
                DownloadItem downItem = (DownloadItem) v.getTag();
                if (downItem == null) return;
                MediaUtils.shareMedia(context, downItem);
                break;
            case R.id.ll_properties:
                DownloadItem propertyItem = (DownloadItem) v.getTag();
                if (propertyItem == null) return;
                getView().showProperties(propertyItem);
                break;
            case R.id.iv_cancel:
                clearSelection();
                break;
            // The delete icon has two roles: outside selection mode it turns selection mode on,
            // and inside it asks to delete the selected items.
            case R.id.iv_delete:
                if (adapter == null) return;
                if (adapter.isSelectionMode()) {
                    if (videos.size() <= 0) {
                        getView().showMessage(R.string.msg_no_video);
                        return;
                    }
                    if (adapter != null && adapter.isSelectionMode() && adapter.getSelectedItems().size() <= 0) {
                        getView().showMessage(R.string.msg_no_video_select);
                        return;
                    }

                    // The branches run in order, so a single selected item always gets the "only"
                    // message, even when it is the whole list. For example, with 3 videos: 1
                    // selected gives "only", 3 gives "all" and 2 gives "more".
                    String message = "";

                    if (adapter != null && !adapter.isSelectionMode()) {
                        message = context.getString(R.string.lbl_confirm_delete_all);
                    } else if (adapter != null && adapter.getSelectedItems().size() == 1) {
                        message = context.getResources().getString(R.string.lbl_confirm_delete_only);
                    } else if (adapter != null && adapter.getSelectedItems().size() == videos.size()) {
                        message = context.getString(R.string.lbl_confirm_delete_all);
                    } else if (adapter != null && adapter.getSelectedItems().size() > 1) {
                        message = context.getString(R.string.lbl_confirm_delete_more);
                    }
                    // A null item tells deleteVideo to act on the current selection rather than on
                    // one item.
                    getView().showDeleteDialog(message, null);
                } else {
                    if (videos.size() <= 0) {
                        getView().showMessage(R.string.msg_no_video);
                        return;
                    }
                    adapter.setSelectionMode(true);
                    getView().setSelectionMode(true);
                    getView().setSelectAllIcon(adapter.isAllSelected());
                    // In "%1s %2s" the digits are minimum field widths, not argument positions, so
                    // this yields "0" followed by a space and the label.
                    getView().setSelectedCountText(String.format("%1s %2s", "0", context.getString(R.string.str_select)));
                }
                break;
            case R.id.iv_more:
                DownloadItem download = (DownloadItem) v.getTag();
                moreMenu.showCompleteMenu(v, download);
                break;
            case R.id.iv_select_all:
                long now = System.currentTimeMillis();
                // Clicks within 500 ms of the last accepted one are dropped. For example, clicks
                // at 1000 and 1300 ms accept only the first, while a third click at 1600 ms is
                // accepted.
                if (now - lastClickTime > 500) {
                    lastClickTime = now;
                    if (adapter != null && adapter.isSelectionMode()) {
                        adapter.toggleSelectAll();
                        getView().setSelectAllIcon(adapter.isAllSelected());
                        String titleSelection = MediaUtils.formatSelectCount(context, adapter.getSelectedItems().size());
                        getView().setSelectedCountText(titleSelection);
                    }
                }
                break;
            default:
                // A row click opens the player only outside selection mode; inside it, the else
                // branch refreshes the count and the select-all icon.
                if (adapter != null && !adapter.isSelectionMode()) {
                    DownloadItem data = (DownloadItem) v.getTag();
                    if (data == null) return;
                    // The file is looked up in the directory held by getLocation(), first by
                    // getFileName() and then by getUrl(). If neither exists, the record is deleted
                    // instead of opening the player.
                    File videoFile =  new File(data.getLocation(), data.getFileName());
                    if (!videoFile.exists()){
                        videoFile = new File(data.getLocation(), data.getUrl());
                    }
                    if (!videoFile.isFile()) {

                        BaseApplication.getInstance().addDisposable(getRepository()
                                .deleteDownload(data)
                                .subscribe(existing ->
                                        removeMissingVideo(data, existing), this::showMissingCheckError));

                        return;
                    }

                    // Every video in the list becomes a DownloadRecord with the field mapping
                    // below, so the player gets the whole tab as its playlist. The duration is
                    // read from the file at getPath() for each entry.
                    ArrayList<DownloadRecord> listData = new ArrayList<>();
                    for (DownloadItem video : videos) {
                        DownloadRecord downloadRecord = new DownloadRecord();
                        downloadRecord.setFileName(video.getFileName());
                        downloadRecord.setTitle(video.getName());
                        downloadRecord.setHash(video.getPath());
                        downloadRecord.setEndTime(video.getSize());
                        downloadRecord.setSize(MediaUtils.getVideoDurationMs(context, new File(video.getPath())));
                        downloadRecord.setPath(video.getPageUrl());
                        downloadRecord.setThumbnail(video.getDownloadUrl());
                        listData.add(downloadRecord);
                    }

                    // The start index comes from indexOf, which would be -1 if the clicked item
                    // were not in the list.
                    PlaylistData playlistData = new PlaylistData(listData, context.getString(R.string.tab_completed), videos.indexOf(data));
                    // The player opens only when the context is a MainActivity; otherwise the
                    // click does nothing.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).openVideoPlayer(playlistData);
                    }
                } else {
                    String titleSelection = MediaUtils.formatSelectCount(context, adapter.getSelectedItems().size());
                    getView().setSelectedCountText(titleSelection);
                    getView().setSelectAllIcon(adapter.isAllSelected());
                }
        }
    }

    /**
     * The row is removed and the not-found message shown only when the repository reports the
     * record as deleted.
     */
    private void removeMissingVideo(DownloadItem data, Boolean existing) throws Exception {
        if (existing) {
            videos.remove(data);
            adapter.notifyDataSetChanged();

            getView().showMessage(R.string.msg_video_not_found);
        }
    }

    private void showMissingCheckError(Throwable throwable) throws Exception {
        getView().showMessage(R.string.some_error);
    }

    /**
     * The argument picks the scope: a non-null item deletes that one record, null in selection
     * mode deletes the selected items, and null outside selection mode clears every finished
     * download.
     */
    public void deleteVideo(DownloadItem deleteItem) {
        if (deleteItem != null) {
            //Delete single item
            BaseApplication.getInstance().addDisposable(getRepository()
                    .deleteDownload(deleteItem)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(isDeleted -> onVideoDeleted(deleteItem, isDeleted), this::showDeleteError));
        } else if (adapter!=null && adapter.isSelectionMode()) {
            //Delete selected items
            BaseApplication.getInstance().addDisposable(getRepository()
                    .deleteDownloads(adapter.getSelectedItems())
                    .subscribe(this::onSelectedDeleted, this::showDeleteSelectedError));
        } else {
            //Delete all items
            BaseApplication.getInstance().addDisposable(DataManager.getInstance().getRepository().clearFinishedDownloads()
                    .subscribe(this::onAllDeleted, this::showDeleteAllError));
        }
    }

    /**
     * deleteDownload runs whatever the result is. The list, the notification and the file at
     * getPath() are touched only when the record was deleted; getTitle() holds the absolute file
     * path set by performRename.
     */
    private void onVideoDeleted(DownloadItem data, Boolean deleted) throws Exception {
        getRepository().deleteDownload(data.getDownloadUrl(), data.getFileName());
        if (deleted) {
            if (adapter != null && videos.size() > 0) {
                videos.remove(data);
                adapter.notifyDataSetChanged();
                DownloadService.cancelNotification(context, data);
            }
            File videoFile = new File(data.getPath());
            if (videoFile.exists()) {
                videoFile.delete();
            }
        }
    }

    private void showDeleteError(Throwable throwable) throws Exception {
        getView().showMessage(R.string.some_error);
    }

    /**
     * The selected items are read before clearSelection is called, because their notifications are
     * cancelled after they leave the list. Ads are shown once the list is empty.
     */
    private void onSelectedDeleted(Boolean deleted) throws Exception {
        if (!deleted) return;
        List<DownloadItem> selectedItems = adapter.getSelectedItems();
        videos.removeAll(selectedItems);
        for (DownloadItem selectedItem : selectedItems) {
            DownloadService.cancelNotification(context, selectedItem);
        }
        clearSelection();
        if (videos.size() <= 0) {
            getView().showAds(true);
        }
    }

    private void showDeleteSelectedError(Throwable throwable) throws Exception {
        getView().showMessage(R.string.some_error);
    }

    /**
     * Runs whatever the flag is. The list and all notifications are cleared only when there were
     * videos, but ads are always shown.
     */
    private void onAllDeleted(Boolean deleted) throws Exception {
        if (adapter != null && videos.size() > 0) {
            videos.clear();
            adapter.notifyDataSetChanged();
            DownloadService.cancelAllNotifications(context);
        }
        getView().showAds(true);
    }

    private void showDeleteAllError(Throwable throwable) throws Exception {
        getView().showMessage(R.string.some_error);
    }

    /**
     * A new item goes to the top without a reload, and only once the adapter exists. Before the
     * first load the call does nothing, since the load will fetch the item itself.
     */
    public void addVideo(DownloadItem downloadItem) {
        if (adapter != null) {
            videos.add(0, downloadItem);
            adapter.notifyItemInserted(0);
            // Inserting at the top shifts every position, so any selection is dropped and the list
            // scrolls up to show the new item.
            clearSelection();
            getView().scrollToTop();

            // The completed count is saved and the badge updated only while the tab is not
            // visible to the user.
            if (!getView().isUserVisible()) {
                getDataStore().updateBadgerComplete(1);
                ((MainActivity) context).updateCompleteBadge(false);
            }
        }
    }

    /**
     * An empty name or one over 50 characters shows a message and leaves the dialog open. An
     * unchanged name only dismisses the dialog. The other paths hide the keyboard and dismiss it.
     */
    public void renameVideo(MaterialDialog dialog, DownloadItem downloadItem) {
        assert dialog.getInputEditText() != null;
        String nameItem = dialog.getInputEditText().getText().toString().trim();
        if (nameItem.isEmpty()) {
            getView().showMessage(R.string.msg_video_name_empty);
            return;
        } else if (nameItem.length() > 50) {
            getView().showMessage(R.string.lbl_alert_name_too_long);
            return;
        } else if (nameItem.equals(downloadItem.getFileName())) {
            dialog.dismiss();
            return;
        } else {
            // The new path joins getLocation(), the typed name and the extension found in the
            // current getFileName(), so a rename never changes the file type.
            String path = downloadItem.getLocation() + "/" + nameItem + MediaUtils.findVideoExtension(downloadItem.getFileName());
            File nameFile = new File(path);
            // An existing target file is never overwritten; the user is told the name is taken and
            // the dialog still closes.
            if (!nameFile.exists()) {
                try {
                    performRename(downloadItem, nameFile, nameItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                getView().showMessage(R.string.msg_video_name_exist);
            }
        }

        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }


    /**
     * The first long press enters selection mode with the pressed row toggled, so the count starts
     * at "01". Later long presses in selection mode are ignored.
     */
    public void onItemLongClick(RecyclerView rcvData, View v, int position, long id) {
        if (adapter != null && !adapter.isSelectionMode()) {
            adapter.toggleSelectionMode(position);
            getView().setSelectionMode(true);
            getView().setSelectAllIcon(adapter.isAllSelected());
            getView().setSelectedCountText(String.format("%1s %2s", "01", context.getString(R.string.str_select)));
        }
    }

    /**
     * Turns selection mode off in both the adapter and the view, and does nothing when not
     * selecting.
     */
    public void clearSelection() {
        if (adapter != null && adapter.isSelectionMode()) {
            adapter.clearSelection();
            getView().setSelectionMode(false);
        }
    }

    public boolean isSelectionMode() {
        return adapter!=null && adapter.isSelectionMode();
    }

    /**
     * Dismisses the popup menu so it is not left showing after the tab goes away.
     */
    public void release() {
        if (moreMenu != null)
            moreMenu.dismiss();
    }

    public void performRename(final DownloadItem downloadItem, File nameFile, String nameItem) {
        // This runs on the io scheduler and the result arrives on the main thread. The item's
        // name, url and path change only when the file was renamed.
        BaseApplication.getInstance().addDisposable(Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            // The extension is read from the old file name before any change, because setUrl below
            // rebuilds the name from the typed text plus this extension.
            String beforeExtension = MediaUtils.findVideoExtension(downloadItem.getFileName());
            File file = new File(downloadItem.getPath());
            boolean success = false;
            if (file.exists()) {
                // renameTo reports failure with false rather than an exception, so a missing
                // source file and a failed rename both give success false.
                success = file.renameTo(nameFile);
            }
            if (success) {
                downloadItem.setName(nameItem);
                downloadItem.setUrl(nameItem + beforeExtension);
                downloadItem.setPath(nameFile.getAbsolutePath());
            }

            // Exactly one result is sent, so the subscriber sees a single success flag.
            e.onNext(success);
            e.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> onRenameResult(downloadItem, success),
                        this::showRenameError));
    }

    /**
     * On success the changed item is saved to the repository and the list is redrawn. The save's
     * result is ignored and its errors are only logged.
     */
    private void onRenameResult(DownloadItem downloadItem, Boolean success) throws Exception {
        if (success) {
            getRepository().updateDownload(downloadItem)
                    .subscribe(CompleteTabPresenter::ignoreResult, CompleteTabPresenter::logRenameError);
            if (adapter != null) adapter.notifyDataSetChanged();

            getView().showMessage(context.getResources().getString(R.string.message_rename_success));
        } else {
            // The failure text comes from the com.utility resource set, not the app's own R.
            getView().showMessage(context.getResources().getString(com.utility.R.string.message_rename_failed));
        }
    }

    /**
     * Logs with String.valueOf so that a null exception message is still written to the log.
     */
    private static void logRenameError(Throwable throwable) throws Exception {
        Log.i("DOWNLOADSERVICE", String.valueOf(throwable.getMessage()));
    }

    /**
     * Unlike the other error handlers, this one shows the exception's own message instead of the
     * generic error text.
     */
    private void showRenameError(Throwable throwable) throws Exception {
        getView().showMessage(throwable.getMessage());
    }

    /**
     * No-op consumer for updateDownload, whose Boolean result is not used.
     */
    private static void ignoreResult(Boolean result) throws Exception {}
}
