/*
 * Shows the completed downloads as a list and acts as the TabCompleteView, passing every user
 * action to CompleteTabPresenter and carrying out the presenter's requests: the delete, rename and
 * properties dialogs, the selection-mode header, the empty text and ads. setAdapter wires the
 * adapter it is given into the RecyclerView and sends item clicks and long presses back to the
 * presenter. The fragment joins the EventBus when its views are built and leaves it in onDestroy.
 * A finished download posted as UPDATE_DOWNLOAD_COMPLETE goes to presenter.addVideo. Videos reload
 * on every onResume, and hiding the tab releases the presenter and closes any open dialog.
 */
package com.obralix.videodownloader.ui.tab_complete;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.event.EventMessage;
import com.obralix.videodownloader.event.EventType;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseFragment;
import com.obralix.videodownloader.ui.base.BasePresenter;
import com.obralix.videodownloader.ui.custom_view.EmptyRecyclerView;
import com.obralix.videodownloader.ui.tab_complete.adapter.CompleteAdapter;
import com.obralix.videodownloader.ui.tab_complete.dialog.PropertiesDialog;
import com.obralix.videodownloader.util.ItemClickSupport;
import com.obralix.videodownloader.util.RecyclerViewUtils;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabCompleteFragment extends BaseFragment<CompleteTabPresenter> implements TabCompleteView {

    @BindView(R.id.rl_complete)
    EmptyRecyclerView rlComplete;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.adsEmpty)
    FrameLayout frAds;
    @BindView(R.id.tv_content_empty)
    TextView tvEmpty;
    @BindView(R.id.iv_cancel)
    AppCompatImageView ivCancel;
    @BindView(R.id.iv_select_all)
    AppCompatImageView ivSelectAll;
    @BindView(R.id.tv_number_selected)
    TextView tvNumverSelected;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Last value passed to setUserVisibleHint, read back by the presenter through isUserVisible;
     * it stays false until the first hint arrives.
     */
    private boolean userVisible = false;
    /**
     * Holds whichever delete or rename dialog was built last; both show methods refuse to open
     * while it is showing, so at most one of them is up at a time.
     */
    private MaterialDialog dialog;

    public static TabCompleteFragment newInstance() {
        Bundle args = new Bundle();
        TabCompleteFragment fragment = new TabCompleteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return new CompleteTabPresenter(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_complete;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        if (emptyView != null) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                showAds(isVisibleToUser);
            }
        }
        // presenter is still null when the hint comes before the presenter has been created.
        if (!isVisibleToUser && presenter != null) {
            presenter.release();
            if (dialog != null)
                dialog.dismiss();
        }
    }


    @Override
    protected void initViews(View view) {
        // Paired with the check-and-call on EventBus in onDestroy. A view rebuilt for the same
        // fragment finds it still registered.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        tvTitle.setText(getString(R.string.tab_completed));
    }

    @Override
    public void setAdapter(CompleteAdapter adapter) {
        // Each call sets a new layout manager and attaches ItemClickSupport again to the same
        // RecyclerView.
        RecyclerViewUtils.setupRecyclerView(rlComplete, new LinearLayoutManager(getActivity()));
        rlComplete.setAdapter(adapter);
        rlComplete.setEmptyView(emptyView);

        adapter.setOnItemClickListener(view -> onItemClick(view));

        ItemClickSupport.attachTo(rlComplete)
                .setOnItemLongClickListener((recyclerView, view, position, id) -> {
                    return onItemLongClick(adapter, recyclerView, view, position, id);
                });
    }

    private void onItemClick(View view) {
        presenter.onClick(view);
    }

    /**
     * Long presses reach the presenter only outside selection mode; the result is always false.
     */
    private boolean onItemLongClick(CompleteAdapter adapter, RecyclerView recyclerView, View view, int position, long id) {
        if (!adapter.isSelectionMode()) {
            presenter.onItemLongClick(recyclerView, view, position, id);
        }
        return false;
    }

    @Override
    public void showDeleteDialog(String title, DownloadItem video) {
        // Nothing opens while the fragment is detached or another dialog from the shared field is
        // still visible.
        if (getActivity() == null || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new MaterialDialog.Builder(getActivity())
                .content(title)
                .titleColor(Color.BLACK)
                .contentColor(Color.BLACK)
                .negativeColor(getResources().getColor(R.color.black))
                .negativeText(R.string.lbl_cancel)
                .positiveColor(getResources().getColor(R.color.black))
                .positiveText(R.string.lbl_delete_recent)
                .onPositive((dialog, which) -> onDeleteConfirmed(video, dialog, which))
                .build();
        dialog.show();
    }

    private void onDeleteConfirmed(DownloadItem video, MaterialDialog dialog, DialogAction which) {
        presenter.deleteVideo(video);
    }

    @Override
    public void showRenameDialog(DownloadItem video) {
        if (getActivity() == null || (dialog != null && dialog.isShowing())) {
            return;
        }
        // autoDismiss(false) and cancelable(false) keep the dialog open on every button and on
        // outside taps. The negative button closes it by hand, and the positive button hands the
        // still-open dialog to presenter.renameVideo. The input starts with the current name.
        dialog = new MaterialDialog.Builder(getActivity())
                .backgroundColorRes(R.color.bg_history)
                .title(R.string.lbl_rename_video)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .input(getString(R.string.lbl_name), video.getName(), TabCompleteFragment::onRenameInput)
                .titleColor(getResources().getColor(R.color.text_navigation_color))
                .contentColor(Color.WHITE)
                .negativeColor(getResources().getColor(R.color.text_navigation_color))
                .negativeText(R.string.lbl_cancel)
                .autoDismiss(false)
                .onNegative((dialog, which) -> dismissRenameDialog(dialog, which))
                .positiveColor(getResources().getColor(R.color.text_navigation_color))
                .positiveText(R.string.lbl_change)
                .onPositive((dialog, which) -> onRenameConfirmed(video, dialog, which))
                .build();
        // Java asserts are normally off at runtime, so a null getInputEditText() would fail on the
        // next line instead.
        assert dialog.getInputEditText() != null;
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to its full-screen editing
        // mode, for example in landscape.
        dialog.getInputEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        dialog.show();
    }

    private static void onRenameInput(MaterialDialog dialog, CharSequence input) {
        // Do nothing, btnPositive is done manually
    }

    /**
     * Hides the keyboard before dismissing, while the getInputEditText() view is still attached.
     */
    private void dismissRenameDialog(MaterialDialog dialog, DialogAction which) {
        UtilsLib.hideKeyboard(getActivity(), dialog.getInputEditText());
        dialog.dismiss();
    }

    /**
     * The presenter gets the dialog itself so it can read the typed name from it.
     */
    private void onRenameConfirmed(DownloadItem video, MaterialDialog dialog, DialogAction which) {
        presenter.renameVideo(dialog, video);
    }

    @Override
    public void showAds(boolean isShow) {
        // showAds(false) does nothing, so an ad that is already shown stays in frAds after the tab
        // is hidden.
        if (isShow)
            getBaseActivity().showNativeAd(frAds);
    }

    @Override
    public void scrollToTop() {
        if (rlComplete != null) {
            rlComplete.smoothScrollToPosition(0);
        }
    }

    @Override
    public void showProperties(DownloadItem video) {
        if (getActivity() == null)
            return;
        // The child fragment manager ties the properties dialog to this fragment's lifecycle.
        PropertiesDialog.newInstance(video).show(getChildFragmentManager(), "PropertiesDialog");
    }

    @Override
    public void setEmptyText(String emptyText) {
        if (tvEmpty != null)
            tvEmpty.setText(emptyText);
    }

    @Override
    public void setSelectionMode(boolean isSelectionMode) {
        // Switches the header between the title and the selected count. tvTitle and
        // tvNumverSelected are not null-checked, so this must only run while the views are bound.
        if (ivCancel != null)
            ivCancel.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
        setSelectAllVisible(isSelectionMode);

        tvTitle.setVisibility(isSelectionMode ? View.GONE : View.VISIBLE);
        tvNumverSelected.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelectedCountText(String selectedCount) {
        if (tvNumverSelected != null)
            tvNumverSelected.setText(selectedCount);
    }

    /**
     * Deletes through the presenter straight away, without the confirmation dialog that
     * showDeleteDialog shows.
     */
    public void deleteItem(DownloadItem video) {
        presenter.deleteVideo(video);
    }

    @Override
    public boolean isUserVisible() {
        return userVisible;
    }

    @Override
    public void setSelectAllIcon(boolean isSelectAll) {
        if (ivSelectAll != null) {
            // True means everything is selected, so the icon then offers to deselect all.
            int resIcon = isSelectAll ? R.drawable.ic_deselect_all_white : R.drawable.ic_select_all_white;
            ivSelectAll.setImageResource(resIcon);
        }
    }

    public void setSelectAllVisible(boolean isVisible) {
        if (ivSelectAll != null) {
            // Changes only between VISIBLE and GONE; an INVISIBLE icon is left as it is.
            if(isVisible && ivSelectAll.getVisibility() == View.GONE){
                ivSelectAll.setVisibility(View.VISIBLE);
            }else if(!isVisible && ivSelectAll.getVisibility() == View.VISIBLE){
                ivSelectAll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancel, select-all and delete all reach the same presenter.onClick as the list items, which
     * is given the clicked view.
     */
    @OnClick({R.id.iv_select_all, R.id.iv_cancel, R.id.iv_delete})
    public void onClick(View view) {
        presenter.onClick(view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage eventMessage) {
        // Only completed-download events are handled; args[0] must be the finished DownloadItem,
        // and events without args are ignored.
        if (eventMessage.type == EventType.UPDATE_DOWNLOAD_COMPLETE) {
            if (eventMessage.args != null) {
                DownloadItem video = (DownloadItem) eventMessage.args[0];
                presenter.addVideo(video);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the bus in onDestroy, not when the view is destroyed, keeps one registration
        // across view rebuilds, matching the check in initViews.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Hides select-all at once before the presenter clears the selection; ivSelectAll is not
     * null-checked here.
     */
    public void cancelSelection() {
        if (ivSelectAll.getVisibility() == View.VISIBLE)
            ivSelectAll.setVisibility(View.GONE);
        presenter.clearSelection();
    }

    /**
     * Tells the caller whether a back press falls on an active selection; it does not clear the
     * selection itself.
     */
    public boolean handleBackPressed() {
        if (presenter == null)
            return false;
        return presenter.isSelectionMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // Reloading on each resume brings in downloads that changed while the screen was away.
            presenter.loadVideos();
        }
    }
}
