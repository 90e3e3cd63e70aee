/*
 * Shows a single list, either recent items or bookmarks, driven by a HistoryPresenter that is
 * built from the int type passed to newInstance. The presenter calls back into this view to
 * install the matching adapter, open delete and edit dialogs and report the selection state.
 * Selection mode and its toolbar text are forwarded to the parent, which must be a
 * TabHistoryFragment, and the parent in turn calls the public methods that hand selection commands
 * to the presenter. The fragment registers with EventBus in initViews and unregisters in
 * onDestroy. In between, events either reload the data or add a bookmark.
 */
package com.obralix.videodownloader.ui.tab_history.history;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.videodownloader.data.models.Bookmark;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseFragment;
import com.obralix.videodownloader.ui.base.BasePresenter;
import com.obralix.videodownloader.ui.custom_view.EmptyRecyclerView;
import com.obralix.videodownloader.ui.tab_history.TabHistoryFragment;
import com.obralix.videodownloader.ui.tab_history.adapter.BookmarkAdapter;
import com.obralix.videodownloader.ui.tab_history.adapter.RecentAdapter;
import com.obralix.videodownloader.util.ItemClickSupport;
import com.obralix.videodownloader.util.RecyclerViewUtils;
import com.obralix.videodownloader.event.EventMessage;
import com.obralix.videodownloader.event.EventType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryFragment extends BaseFragment<HistoryPresenter> implements HistoryPageView {

    @BindView(R.id.rl_history)
    EmptyRecyclerView rlHistory;
    @BindView(R.id.empty_video_view)
    View emptyView;
    @BindView(R.id.adsEmpty)
    FrameLayout frEmpty;
    @BindView(R.id.tv_content_empty)
    TextView tvContentEmpty;
    /**
     * Shared by the single-item and multi-select delete prompts; each builder checks isShowing, so
     * only one prompt is open at a time.
     */
    private MaterialDialog confirmDialog;
    /**
     * Kept so dismissDialogs can close it; each call to showBookmarkEditor replaces it.
     */
    private EditBookmarkDialog editDialog = null;

    /**
     * The type is stored under the key that createPresenter reads.
     */
    public static HistoryFragment newInstance(int type) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle b = new Bundle();
        b.putInt("EXTRA_TYPE_HISTORY", type);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Depends on the arguments from newInstance; getInt returns 0 if the key is missing.
        int type = getArguments().getInt("EXTRA_TYPE_HISTORY");
        return new HistoryPresenter<>(getActivity(), type);
    }

    @Override
    protected void initViews(View v) {
        // Pairs with the unregister in onDestroy; loadData then makes the presenter install an
        // adapter through one of the set*Adapter methods.
        EventBus.getDefault().register(this);
        presenter.loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only when the page becomes visible, so the empty-state ad check is repeated each
        // time the user returns to this page.
        if (isVisibleToUser) {
            setEmptyState(isVisibleToUser);
        }
    }

    @Override
    public void setRecentAdapter(RecentAdapter adapter) {
        // A fresh LinearLayoutManager is set up every time an adapter is installed.
        RecyclerViewUtils.setupRecyclerView(rlHistory, new LinearLayoutManager(getActivity()));
        rlHistory.setAdapter(adapter);
        rlHistory.setEmptyView(emptyView);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryFragment.this.presenter.onClick(v);
            }
        });
        // A long press enters selection mode only when the adapter is not already selecting. Here
        // selectItem gets true, where setBookmarkAdapter passes false.
        ItemClickSupport.attachTo(rlHistory).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, View v, int position, long id) {
                if (!adapter.isSelectionMode()) {
                    HistoryFragment.this.presenter.selectItem(true, recyclerView, v, position, id);
                    assert getParentFragment() != null;
                    ((TabHistoryFragment) getParentFragment()).setSelectionMode(true);
                }
                return false;
            }
        });
    }

    @Override
    public void setBookmarkAdapter(BookmarkAdapter adapter) {
        // Same wiring as setRecentAdapter, except that selectItem receives false on a long press.
        RecyclerViewUtils.setupRecyclerView(rlHistory, new LinearLayoutManager(getActivity()));
        rlHistory.setAdapter(adapter);
        rlHistory.setEmptyView(emptyView);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryFragment.this.presenter.onClick(v);
            }
        });
        ItemClickSupport.attachTo(rlHistory).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, View v, int position, long id) {
                if (!adapter.isSelectionMode()) {
                    HistoryFragment.this.presenter.selectItem(false, recyclerView, v, position, id);
                    assert getParentFragment() != null;
                    ((TabHistoryFragment) getParentFragment()).setSelectionMode(true);
                }
                return false;
            }
        });
    }

    @Override
    public void showDeleteConfirm(Object item) {
        if (getActivity() != null) {
            // A prompt that is already showing blocks a new one; a dismissed prompt is rebuilt so
            // it captures the newly requested item.
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                // The positive lambda captures item, so a confirmed delete acts on the item this
                // prompt was built for.
                confirmDialog = new MaterialDialog.Builder(getActivity())
                        .content(R.string.lbl_confirm_delete)
                        .titleColor(Color.BLACK)
                        .contentColor(Color.BLACK)
                        .negativeColor(getResources().getColor(R.color.black))
                        .negativeText(R.string.lbl_cancel)
                        .positiveColor(getResources().getColor(R.color.black))
                        .positiveText(R.string.lbl_delete_recent)
                        .onPositive((dialog, action) -> onDeleteConfirmed(item, dialog, action))
                        .build();
                confirmDialog.show();
            }
        }
    }

    /**
     * The dialog and action arguments are unused; only the captured item is passed to the
     * presenter.
     */
    private void onDeleteConfirmed(Object item, MaterialDialog dialog, DialogAction action) {
        presenter.deleteItem(item);
    }

    @Override
    public void showBookmarkEditor(Bookmark bookmark) {
        // The dialog goes into the child fragment manager and is tagged with its simple class
        // name.
        editDialog = EditBookmarkDialog.newInstance(bookmark);
        editDialog.show(getChildFragmentManager(), EditBookmarkDialog.class.getSimpleName());
        // The listener is attached after show. It is read only when a save succeeds.
        editDialog.setEditSuccessListener(updated -> updateBookmark(updated));
    }

    /**
     * The presenter receives the edited instance that EditBookmarkDialog passed to its listener.
     */
    private void updateBookmark(Bookmark bookmark) {
        presenter.onBookmarkChanged(bookmark);
    }

    @Override
    public void setSelectedCountText(String selectedCount) {
        ((TabHistoryFragment) getParentFragment()).setSelectedCountText(selectedCount);
    }

    @Override
    public void setSelectAllIcon(boolean isSelectAll) {
        ((TabHistoryFragment) getParentFragment()).setSelectAllIcon(isSelectAll);
    }

    /**
     * These public methods let the parent send selection commands straight to the presenter.
     */
    public void showDeleteConfirmation() {
        presenter.showDeleteConfirmation();
    }

    public void toggleSelectAll() {
        presenter.toggleSelectAll();
    }

    public void clearSelection() {
        presenter.clearSelection();
    }

    public boolean isInSelectionMode() {
        return presenter.isSelectionMode();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered check means unregister is only called when this fragment is actually
        // subscribed, for example when initViews never ran.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN mode delivers events on the UI thread, so the presenter can update the adapter and the
     * views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage message) {
        if (message.type == EventType.UPDATE_RECENT) {
            // An event with no args is ignored, even though a reload does not use args.
            if (message.args == null) return;
            presenter.loadData();
        } else if (message.type == EventType.UPDATE_BOOKMARK) {
            if (message.args == null) return;
            // Expects args[0] to be a Bookmark; any other type throws ClassCastException.
            Bookmark bookmark = (Bookmark) message.args[0];
            presenter.addBookmark(bookmark);
        }
    }

    @Override
    public void setEmptyState(boolean visible) {
        // The native ad is placed in frEmpty only while the empty view is visible; the null check
        // covers calls made when no view is bound.
        if (visible) {
            if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                getBaseActivity().showNativeAd(frEmpty);
            }
        }
    }

    @Override
    public void showDeleteSelectedConfirm(String message) {
        if (getActivity() != null) {
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                // Works like showDeleteConfirm but shows the given message text, and a confirm
                // deletes every selected item rather than one.
                confirmDialog = new MaterialDialog.Builder(getActivity())
                        .content(message)
                        .titleColor(Color.BLACK)
                        .contentColor(Color.BLACK)
                        .negativeColor(getResources().getColor(R.color.black))
                        .negativeText(R.string.lbl_cancel)
                        .positiveColor(getResources().getColor(R.color.black))
                        .positiveText(R.string.lbl_delete_recent)
                        .onPositive((dialog, action) -> onClearConfirmed(dialog, action))
                        .build();
                confirmDialog.show();
            }
        }
    }

    private void onClearConfirmed(MaterialDialog dialog, DialogAction action) {
        presenter.deleteSelected();
    }

    @Override
    public void setSelectionActive(boolean selectionActive) {
    }

    @Override
    public void setSelectionToolbarVisible(boolean visible) {
        // Toolbar visibility is the parent's selection mode, so hiding it also leaves selection
        // mode on the parent side.
        assert getParentFragment() != null;
        ((TabHistoryFragment) getParentFragment()).setSelectionMode(visible);
    }

    @Override
    public void setEmptyMessage(String message) {
        // Null when no view is bound, in which case the message is dropped.
        if (tvContentEmpty != null) {
            tvContentEmpty.setText(message);
        }
    }

    /**
     * Releases the presenter, then closes whichever dialogs have been created; the null checks
     * cover dialogs that were never opened.
     */
    public void dismissDialogs() {
        if (presenter != null) presenter.release();
        if (confirmDialog != null) confirmDialog.dismiss();
        if (editDialog != null) editDialog.dismiss();
    }

    public void enterSelectionMode() {
        // The presenter may not exist yet when the parent calls this, so the call is skipped in
        // that case.
        if (presenter != null) {
            presenter.enterSelectionMode();
        }
    }

    @Override
    public void onLoadFinished() {
    }
}
