/*
 * Backs one tab of the history screen: tabType 0 shows recently visited items and tabType 1 shows
 * bookmarks. Loads run the repository query on an IO thread and deliver results on the main
 * thread, where they refill this presenter's own lists and drive the view's adapters, empty state
 * and load indicator. Selection mode, delete confirmations and bulk or single deletes keep those
 * lists in step with the repository, changing a list only after the repository call reports back.
 * Clicks on rows and popup menu entries arrive in onClick, which reads the item from the clicked
 * view's tag. The constructor registers with EventBus and detachView unregisters, so detachView
 * must be called once the presenter is no longer used.
 */
package com.obralix.videodownloader.ui.tab_history.history;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.obralix.videodownloader.BaseApplication;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.Bookmark;
import com.obralix.videodownloader.data.models.RecentItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BasePresenter;
import com.obralix.videodownloader.ui.main.MainActivity;
import com.obralix.videodownloader.ui.tab_history.adapter.BookmarkAdapter;
import com.obralix.videodownloader.ui.tab_history.adapter.RecentAdapter;
import com.obralix.videodownloader.util.MediaUtils;
import com.obralix.videodownloader.event.EventMessage;
import com.obralix.videodownloader.event.EventType;
import com.obralix.videodownloader.share.PopupMenus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryPresenter<V extends HistoryPageView> extends BasePresenter<V>
        implements View.OnClickListener, HistoryView<V> {
    /**
     * Value 0 selects the recent-items behaviour and 1 the bookmark behaviour; loadData treats any
     * non-zero value as bookmarks, while most other methods act only on exactly 0 or 1.
     */
    private int tabType = -1;
    /**
     * The same list objects are passed to the adapters and are then cleared, refilled or edited in
     * place, each time followed by notifyDataSetChanged. They are never reassigned.
     */
    private List<RecentItem> recentItems = new ArrayList<>();
    private List<Bookmark> bookmarks = new ArrayList<>();
    /**
     * Adapters stay null until the first load result arrives; a failed load does not create them,
     * which is why many methods below check for null before using them.
     */
    private RecentAdapter recentAdapter = null;
    private BookmarkAdapter bookmarkAdapter = null;
    private PopupMenus menuHelper;

    public HistoryPresenter(Context context, int tabType) {
        super(context);
        this.tabType = tabType;
        // The helper receives this presenter as its item click listener; onClick handles the menu
        // entry ids such as ll_copy_link and ll_delete_recent.
        menuHelper = new PopupMenus(context);
        menuHelper.setItemClickListener(this);
        // Registered so that onMessageEvent receives EventMessage posts on the main thread, until
        // detachView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        EventBus.getDefault().unregister(this);
        super.detachView();
    }

    /**
     * The empty message is set before the fetch so the view's empty state shows text that matches
     * the tab. The query runs on Schedulers.io() and results are observed on the Android main
     * thread because every callback touches the view. The subscription is handed to the
     * application through addDisposable.
     */
    public void loadData() {
        if (tabType == 0) {
            getView().setEmptyMessage(context.getString(R.string.lbl_empty_recent));
            BaseApplication.getInstance().addDisposable(DataManager.getInstance().getRepository().fetchRecents().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(recentList -> showRecentItems(recentList), error -> onRecentLoadError(error)));
        } else {
            getView().setEmptyMessage(context.getString(R.string.lbl_empty_bookmark));
            BaseApplication.getInstance().addDisposable(DataManager.getInstance().getRepository().fetchBookmarks().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(bookmarkList -> showBookmarks(bookmarkList), error -> onBookmarkLoadError(error)));
        }
    }

    /**
     * Refills recentItems from the result; items must be non-null, since size() is called on it
     * directly.
     */
    private void showRecentItems(List<RecentItem> items) throws Exception {
        recentItems.clear();
        if (items.size() > 0) {
            recentItems.addAll(items);
            // The first non-empty result creates the adapter and gives it to the view; later
            // results only notify the existing adapter of the refilled list.
            if (recentAdapter == null) {
                recentAdapter = new RecentAdapter(recentItems);
                getView().setRecentAdapter(recentAdapter);
            } else {
                recentAdapter.notifyDataSetChanged();
            }
            getView().setEmptyState(false);
        } else {
            // An empty result always builds a fresh adapter over the now-empty list and hands it
            // to the view. recentAdapter is therefore non-null after any successful load, so later
            // deletes and selection calls can act.
            recentAdapter = new RecentAdapter(recentItems);
            getView().setRecentAdapter(recentAdapter);
            getView().setEmptyState(true);
        }
        // onLoadFinished is called after every load, whether it succeeds, comes back empty or
        // fails.
        getView().onLoadFinished();
    }

    /**
     * Leaves recentItems and the adapter untouched and only reports the error and shows the empty
     * state.
     */
    private void onRecentLoadError(Throwable throwable) throws Exception {
        getView().onLoadFinished();
        getView().showMessage(R.string.some_error);
        getView().setEmptyState(true);
    }

    /**
     * Same flow as showRecentItems, applied to bookmarks and bookmarkAdapter.
     */
    private void showBookmarks(List<Bookmark> items) throws Exception {
        bookmarks.clear();
        if (items.size() > 0) {
            bookmarks.addAll(items);
            if (bookmarkAdapter == null) {
                bookmarkAdapter = new BookmarkAdapter(bookmarks);
                getView().setBookmarkAdapter(bookmarkAdapter);
            } else {
                bookmarkAdapter.notifyDataSetChanged();
            }
            getView().setEmptyState(false);
        } else {
            bookmarkAdapter = new BookmarkAdapter(bookmarks);
            getView().setBookmarkAdapter(bookmarkAdapter);
            getView().setEmptyState(true);
        }
        getView().onLoadFinished();
    }

    /**
     * Same as onRecentLoadError, except the message is shown before onLoadFinished.
     */
    private void onBookmarkLoadError(Throwable throwable) throws Exception {
        getView().showMessage(R.string.some_error);
        getView().onLoadFinished();
        getView().setEmptyState(true);
    }

    /**
     * Dispatches on both tabType and the item's runtime type, so an item that does not match the
     * tab (a RecentItem on the bookmark tab, for example) does nothing. No scheduler operators are
     * applied, so the callbacks run on whichever thread the repository's stream emits on.
     */
    public void deleteItem(Object item) {
        if (tabType == 1 && item instanceof Bookmark) {
            Bookmark bookmark = (Bookmark) item;
            BaseApplication.getInstance().addDisposable(DataManager.getInstance().getRepository().deleteBookmark(bookmark)
                    .subscribe(aBoolean -> onBookmarkDeleted(bookmark, aBoolean), error -> onBookmarkDeleteError(error)));
        } else if (tabType == 0 && item instanceof RecentItem) {
            RecentItem recentItem = (RecentItem) item;
            BaseApplication.getInstance().addDisposable(DataManager.getInstance().getRepository().deleteRecent(recentItem)
                    .subscribe(aBoolean -> onRecentDeleted(recentItem, aBoolean), error -> onRecentDeleteError(error)));
        }
    }

    /**
     * The local list changes only when the repository reports true and the adapter exists; a false
     * result leaves the list as it is and shows no message. List.remove(Object) drops the first
     * element that equals bookmark.
     */
    private void onBookmarkDeleted(Bookmark bookmark, Boolean aBoolean) throws Exception {
        if (aBoolean && bookmarkAdapter != null) {
            bookmarks.remove(bookmark);
            bookmarkAdapter.notifyDataSetChanged();
            if (bookmarks.size() > 0) {
                getView().setEmptyState(false);
            } else {
                getView().setEmptyState(true);
            }
        }
    }

    /**
     * Only shows a message; bookmarks and the adapter are left unchanged.
     */
    private void onBookmarkDeleteError(Throwable throwable) throws Exception {
        getView().showMessage(R.string.message_delete_failed);
    }

    /**
     * Mirror of onBookmarkDeleted for the recent list.
     */
    private void onRecentDeleted(RecentItem recentItem, Boolean aBoolean) throws Exception {
        if (aBoolean && recentAdapter != null) {
            recentItems.remove(recentItem);
            recentAdapter.notifyDataSetChanged();
            if (recentItems.size() > 0) {
                getView().setEmptyState(false);
            } else {
                getView().setEmptyState(true);
            }
        }
    }

    private void onRecentDeleteError(Throwable throwable) throws Exception {
        getView().showMessage(R.string.message_delete_failed);
    }

    /**
     * Picks the title for the bulk-delete dialog from the current selection. An empty list or a
     * selection mode with nothing selected shows a message instead of the dialog.
     */
    public void showDeleteConfirmation() {
        if (tabType == 0) {
            if (recentItems.size() <= 0) {
                getView().showMessage(R.string.msg_no_history);
                return;
            }
            // The count and the mode are read once here, so every title branch below works on the
            // same snapshot.
            int size = recentAdapter.getSelectedItems().size();
            boolean inSelectionMode = recentAdapter.isSelectionMode();
            if (recentAdapter != null && recentAdapter.isSelectionMode() && recentAdapter.getSelectedItems().size() <= 0) {
                getView().showMessage(R.string.msg_no_recent_select);
                return;
            }
            // Worked trace with 5 items in selection mode: 1 selected gives lbl_confirm_delete, 5
            // selected gives lbl_confirm_delete_all and 3 selected gives lbl_confirm_delete_more.
            // Outside selection mode the title is also "delete all", matching deleteSelected,
            // which then clears the whole table. In a one-item list with that item selected, the
            // first branch wins.
            String title = "";
            if (inSelectionMode && size == 1) {
                title = context.getString(R.string.lbl_confirm_delete);
            } else if (inSelectionMode && size == recentItems.size()) {
                title = context.getString(R.string.lbl_confirm_delete_all);
            } else if (inSelectionMode && size > 1) {
                title = context.getString(R.string.lbl_confirm_delete_more);
            } else if (!inSelectionMode) {
                title = context.getString(R.string.lbl_confirm_delete_all);
            }

            getView().showDeleteSelectedConfirm(title);
        } else if (tabType == 1) {
            if (bookmarks.size() <= 0) {
                getView().showMessage(R.string.msg_no_bookmark);
                return;
            }
            // Same title selection as the recent branch, counted against bookmarks.
            int size = bookmarkAdapter.getSelectedItems().size();
            boolean inSelectionMode = bookmarkAdapter.isSelectionMode();
            if (bookmarkAdapter != null && bookmarkAdapter.isSelectionMode() && bookmarkAdapter.getSelectedItems().size() <= 0) {
                getView().showMessage(R.string.msg_no_bookmark_select);
                return;
            }
            String title = "";
            if (inSelectionMode && size == 1) {
                title = context.getString(R.string.lbl_confirm_delete);
            } else if (inSelectionMode && size == bookmarks.size()) {
                title = context.getString(R.string.lbl_confirm_delete_all);
            } else if (inSelectionMode && size > 1) {
                title = context.getString(R.string.lbl_confirm_delete_more);
            } else if (!inSelectionMode) {
                title = context.getString(R.string.lbl_confirm_delete_all);
            }

            getView().showDeleteSelectedConfirm(title);
        }
    }

    /**
     * The passed bookmark is not used; the whole tab is reloaded from the repository.
     */
    public void onBookmarkChanged(Bookmark bookmark) {
        loadData();
    }

    /**
     * Prepends, so the new bookmark appears first. Acts only on the bookmark tab after a load has
     * created the adapter, and leaves the empty state unchanged.
     */
    public void addBookmark(Bookmark bookmark) {
        if (tabType == 1 && bookmarkAdapter != null) {
            bookmarks.add(0, bookmark);
            bookmarkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * In selection mode only the adapter's selected items are deleted. Otherwise clearTable is
     * called with tabType itself, so the tab number tells the repository which table to empty.
     */
    public void deleteSelected() {
        if (tabType == 0) {
            if (recentAdapter != null && recentAdapter.isSelectionMode()) {
                BaseApplication.getInstance().addDisposable(DataManager.getInstance().getRepository().deleteRecentItems(recentAdapter.getSelectedItems())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(aBoolean -> onRecentSelectedRemoved(aBoolean), error -> onRecentSelectedRemoveError(error)));
            } else {
                BaseApplication.getInstance().addDisposable(DataManager.getInstance().getRepository().clearTable(tabType)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(aBoolean -> onRecentClearedAll(aBoolean), error -> onRecentClearError(error)));
            }
        } else if (tabType == 1) {
            if (bookmarkAdapter != null && bookmarkAdapter.isSelectionMode()) {
                BaseApplication.getInstance().addDisposable(DataManager.getInstance().getRepository().deleteBookmarks(bookmarkAdapter.getSelectedItems())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(aBoolean -> onBookmarkSelectedRemoved(aBoolean), error -> onBookmarkSelectedRemoveError(error)));
            } else {
                BaseApplication.getInstance().addDisposable(DataManager.getInstance().getRepository().clearTable(tabType)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(aBoolean -> onBookmarksClearedAll(aBoolean), error -> onBookmarkClearError(error)));
            }
        }
    }

    /**
     * removeAll reads the adapter's current selection, so it must run before clearSelection
     * empties it; in the reverse order nothing would be removed from recentItems. The view then
     * leaves selection mode and shows the empty state only if nothing remains.
     */
    private void onRecentSelectedRemoved(Boolean aBoolean) throws Exception {
        recentItems.removeAll(recentAdapter.getSelectedItems());
        recentAdapter.notifyDataSetChanged();
        recentAdapter.clearSelection();
        getView().setSelectionToolbarVisible(false);
        getView().setSelectionActive(false);
        if (recentItems.size() == 0) {
            getView().setEmptyState(true);
        }
    }

    private void onRecentSelectedRemoveError(Throwable throwable) throws Exception {
        getView().showMessage(R.string.some_error);
    }

    /**
     * A false result leaves the list and view as they are; true empties the local list to match
     * the cleared table.
     */
    private void onRecentClearedAll(Boolean aBoolean) throws Exception {
        if (!aBoolean) {
            return;
        }
        recentItems.clear();
        recentAdapter.notifyDataSetChanged();
        getView().setEmptyState(true);
    }

    /**
     * Shows the throwable's own message text rather than a string resource.
     */
    private void onRecentClearError(Throwable throwable) throws Exception {
        getView().showMessage(throwable.getMessage());
    }

    /**
     * Same ordering as onRecentSelectedRemoved: remove the selected bookmarks before clearing the
     * selection.
     */
    private void onBookmarkSelectedRemoved(Boolean aBoolean) throws Exception {
        bookmarks.removeAll(bookmarkAdapter.getSelectedItems());
        bookmarkAdapter.notifyDataSetChanged();
        bookmarkAdapter.clearSelection();
        getView().setSelectionToolbarVisible(false);
        getView().setSelectionActive(false);
        if (bookmarks.size() == 0) {
            getView().setEmptyState(true);
        }
    }

    private void onBookmarkSelectedRemoveError(Throwable throwable) throws Exception {
        getView().showMessage(R.string.some_error);
    }

    /**
     * Mirror of onRecentClearedAll for bookmarks.
     */
    private void onBookmarksClearedAll(Boolean aBoolean) throws Exception {
        if (!aBoolean) {
            return;
        }
        bookmarks.clear();
        bookmarkAdapter.notifyDataSetChanged();
        getView().setEmptyState(true);
    }

    private void onBookmarkClearError(Throwable throwable) throws Exception {
        getView().showMessage(throwable.getMessage());
    }

    /**
     * Starts a selection from one item, and only when the adapter exists and is not yet in
     * selection mode. Exactly one item has just been toggled, so the count text is the fixed "01"
     * rather than a computed count; "%1s" only sets a minimum width of one character.
     */
    public void selectItem(boolean isRecent, RecyclerView recyclerView, View view, int position, long id) {
        if (isRecent) {
            if (recentAdapter != null && !recentAdapter.isSelectionMode()) {
                recentAdapter.toggleSelection(position);
                getView().setSelectionActive(true);
                getView().setSelectAllIcon(recentAdapter.isAllSelected());
                getView().setSelectedCountText(String.format("%1s %2s", "01", context.getString(R.string.lbl_item)));
            }
        } else {
            if (bookmarkAdapter != null && !bookmarkAdapter.isSelectionMode()) {
                bookmarkAdapter.toggleSelection(position);
                getView().setSelectionActive(true);
                getView().setSelectAllIcon(bookmarkAdapter.isAllSelected());
                getView().setSelectedCountText(String.format("%1s %2s", "01", context.getString(R.string.lbl_item)));
            }
        }
    }

    /**
     * Clears the selection in both adapters regardless of tabType, then hides the selection
     * toolbar.
     */
    public void clearSelection() {
        if (recentAdapter != null && recentAdapter.isSelectionMode()) {
            recentAdapter.clearSelection();
        }
        if (bookmarkAdapter != null && bookmarkAdapter.isSelectionMode()) {
            bookmarkAdapter.clearSelection();
        }
        getView().setSelectionToolbarVisible(false);
    }

    /**
     * Returns false when the matching adapter is still null or tabType is neither 0 nor 1.
     */
    public boolean isSelectionMode() {
        if (tabType == 1) {
            return bookmarkAdapter != null && bookmarkAdapter.isSelectionMode();
        } else if (tabType == 0) {
            return recentAdapter != null && recentAdapter.isSelectionMode();
        }
        return false;
    }

    /**
     * The icon and the count text are read from the adapter after the toggle, so they reflect the
     * new selection.
     */
    public void toggleSelectAll() {
        if (tabType == 0 && recentAdapter != null && recentAdapter.isSelectionMode()) {
            recentAdapter.toggleSelectAll();
            getView().setSelectAllIcon(recentAdapter.isAllSelected());
            String title = MediaUtils.formatItemCount(context, recentAdapter.getSelectedItems().size());
            getView().setSelectedCountText(title);
        } else if (tabType == 1 && bookmarkAdapter != null && bookmarkAdapter.isSelectionMode()) {
            bookmarkAdapter.toggleSelectAll();
            getView().setSelectAllIcon(bookmarkAdapter.isAllSelected());
            String title = MediaUtils.formatItemCount(context, bookmarkAdapter.getSelectedItems().size());
            getView().setSelectedCountText(title);
        }
    }

    /**
     * Only dismisses the popup; EventBus unregistration happens in detachView.
     */
    public void release() {
        if (menuHelper != null) {
            menuHelper.dismiss();
        }
    }

    /**
     * Acts only when the adapter exists and is not already in selection mode. An empty list is
     * refused with a message and the toolbar is hidden, so the toolbar is never shown with nothing
     * to select.
     */
    public void enterSelectionMode() {
        if (tabType == 0 && recentAdapter != null && !recentAdapter.isSelectionMode()) {
            if (recentItems.size() <= 0) {
                getView().showMessage(R.string.msg_no_history);
                getView().setSelectionToolbarVisible(false);
                return;
            }
            getView().setSelectionToolbarVisible(true);
            recentAdapter.setSelectionMode(true);
            getView().setSelectAllIcon(recentAdapter.isAllSelected());
            String title = MediaUtils.formatItemCount(context, recentAdapter.getSelectedItems().size());
            getView().setSelectedCountText(title);
        } else if (tabType == 1 && bookmarkAdapter != null && !bookmarkAdapter.isSelectionMode()) {
            if (bookmarks.size() <= 0) {
                getView().showMessage(R.string.msg_no_bookmark);
                getView().setSelectionToolbarVisible(false);
                return;
            }
            getView().setSelectionToolbarVisible(true);
            bookmarkAdapter.setSelectionMode(true);
            getView().setSelectAllIcon(bookmarkAdapter.isAllSelected());
            String title = MediaUtils.formatItemCount(context, bookmarkAdapter.getSelectedItems().size());
            getView().setSelectedCountText(title);
        }
    }

    /**
     * The tag is cast by tab, so at most one of bookmark and recentItem is set. The tag must be of
     * the tab's item type or the cast throws. Each case returns early when the item it needs is
     * null.
     */
    @Override
    public void onClick(View view) {
        Bookmark bookmark = null;
        RecentItem recentItem = null;
        if (tabType == 1) {
            bookmark = (Bookmark) view.getTag();
        } else if (tabType == 0) {
            recentItem = (RecentItem) view.getTag();
        }
        switch (view.getId()) {
            // Opens the popup menu for the tapped row; its entries come back into this method with
            // the ll_ ids below.
            case R.id.iv_more:
                if (tabType == 1 && bookmark != null) {
                    menuHelper.showBookmarkMenu(view, bookmark);
                } else if (tabType == 0 && recentItem != null) {
                    menuHelper.showRecentMenu(view, recentItem);
                }
                break;
            case R.id.ll_edit_bookmark:
                if (bookmark == null) {
                    return;
                }
                getView().showBookmarkEditor(bookmark);
                break;
            case R.id.ll_new_tab_recent:
                if (recentItem == null) {
                    return;
                }
                ((MainActivity) context).openUrlInTab(recentItem.getLink());
                break;
            case R.id.ll_add_bookmark:
                if (recentItem == null) {
                    return;
                }
                // The check is by link, so a recent item whose link is already bookmarked gives
                // add_bookmark_exist instead of a second entry. The new bookmark is stamped with
                // the current time in milliseconds.
                if (!DataManager.getInstance().getRepository().isBookmarked(recentItem.getLink())) {
                    Bookmark newBookmark = new Bookmark(recentItem.getTitle(), recentItem.getLink(), System.currentTimeMillis());
                    DataManager.getInstance().getRepository().saveBookmark(newBookmark);
                    // Success is judged only by newBookmark having a non-null id after the insert
                    // call.
                    if (newBookmark.getId() != null) {
                        getView().showMessage(R.string.add_bookmark_successful);
                    } else {
                        getView().showMessage(R.string.some_error);
                    }
                } else {
                    getView().showMessage(R.string.add_bookmark_exist);
                }
                break;
            // Copies from whichever item the current tab holds; other tabType values do nothing.
            case R.id.ll_copy_link:
                if (tabType == 0) {
                    if (recentItem == null) {
                        return;
                    }
                    copyLink(recentItem.getTitle(), recentItem.getLink());
                } else if (tabType == 1) {
                    if (bookmark == null) {
                        return;
                    }
                    copyLink(bookmark.getTitle(), bookmark.getLink());
                }
                break;
            case R.id.ll_share_link:
                if (tabType == 0) {
                    if (recentItem == null) {
                        return;
                    }
                    shareLink(recentItem.getLink());
                } else if (tabType == 1) {
                    if (bookmark == null) {
                        return;
                    }
                    shareLink(bookmark.getLink());
                }
                break;
            case R.id.ll_delete_bookmark:
                if (bookmark == null) {
                    return;
                }
                getView().showDeleteConfirm(bookmark);
                break;
            case R.id.ll_delete_recent:
                if (recentItem == null) {
                    return;
                }
                getView().showDeleteConfirm(recentItem);
                break;
            case R.id.ll_new_tab:
                if (bookmark == null) {
                    return;
                }
                ((MainActivity) context).openUrlInTab(bookmark.getLink());
                break;
            // Plain row taps: outside selection mode the row's link opens in a new tab. In
            // selection mode the count text and select-all icon are refreshed from the adapter's
            // current selection.
            default:
                if (tabType == 0 && recentAdapter != null) {
                    if (!recentAdapter.isSelectionMode()) {
                        if (recentItem == null) {
                            return;
                        }
                        ((MainActivity) context).openUrlInTab(recentItem.getLink());
                    } else {
                        String title = MediaUtils.formatItemCount(context, recentAdapter.getSelectedItems().size());
                        getView().setSelectedCountText(title);
                        getView().setSelectAllIcon(recentAdapter.isAllSelected());
                    }
                } else if (tabType == 1 && bookmarkAdapter != null) {
                    if (!bookmarkAdapter.isSelectionMode()) {
                        if (bookmark == null) {
                            return;
                        }
                        ((MainActivity) context).openUrlInTab(bookmark.getLink());
                    } else {
                        String title = MediaUtils.formatItemCount(context, bookmarkAdapter.getSelectedItems().size());
                        getView().setSelectedCountText(title);
                        getView().setSelectAllIcon(bookmarkAdapter.isAllSelected());
                    }
                }
                break;
        }
    }

    /**
     * An empty or null link shows link_empty. If the clipboard service is unavailable, the method
     * returns without any message.
     */
    public void copyLink(String title, String link) {
        if (TextUtils.isEmpty(link)) {
            getView().showMessage(R.string.link_empty);
        } else {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                return;
            }
            // The title is used as the clip label, and the link is supplied as both the plain text
            // and the HTML text.
            ClipData clip = ClipData.newHtmlText(title, link, link);
            clipboard.setPrimaryClip(clip);
            getView().showMessage(R.string.copy_link_success);
        }
    }

    /**
     * Sends the link as text/plain through a system chooser; lbl_share is used both as the subject
     * extra and as the chooser title.
     */
    private void shareLink(String link) {
        if (TextUtils.isEmpty(link)) {
            getView().showMessage(R.string.link_empty);
        } else {
            Intent browserShareIntent = new Intent(Intent.ACTION_SEND);
            browserShareIntent.setType("text/plain");
            browserShareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.lbl_share));
            browserShareIntent.putExtra(Intent.EXTRA_TEXT, link);
            context.startActivity(Intent.createChooser(browserShareIntent, context.getString(R.string.lbl_share)));
        }
    }

    /**
     * Delivered on the main thread because it changes the list and the view. Only
     * EVENT_CLEAR_HISTORY with non-null args is handled, and only the recent tab reacts; a
     * bookmark-tab presenter ignores it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage message) {
        if (message.type == EventType.EVENT_CLEAR_HISTORY && message.args != null) {
            if (tabType == 0) {
                recentItems.clear();
                // Before the first load the adapter is still null, so only the list and the empty
                // state are updated.
                if (recentAdapter != null)
                    recentAdapter.notifyDataSetChanged();
                getView().setEmptyState(true);
            }
        }
    }

}
