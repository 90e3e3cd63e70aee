/*
 * Lists the open tabs in a RecyclerView and carries out the user's tab actions through its parent
 * TabTabFragment. The host gives the list through setTabs, and it is handed to the presenter once
 * the presenter exists. The presenter decides what each action means and calls back close, switch,
 * open or navigate, which this fragment forwards to the parent. The parent is looked up in
 * onResume, so those forwarding calls need the fragment to have resumed.
 */
package com.obralix.videodownloader.ui.navigation;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.obralix.videodownloader.data.models.BookmarkItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseFragment;
import com.obralix.videodownloader.ui.base.BasePresenter;
import com.obralix.videodownloader.ui.tab_tab.TabTabFragment;

import java.util.List;

public class NavigationFragment extends BaseFragment<NavigationPresenter> implements NavigationActions {

    @BindView(R.id.rc_all_tab)
    RecyclerView rvTabs;

    TabTabFragment parentTabFragment;
    CloseTabDialog closeTabDialog;
    /**
     * After setTabs this is the same list object the presenter holds, so index reads here see the
     * presenter's removals, and addTab's appends are what presenter.saveTabs persists.
     */
    List<BookmarkItem> tabs;

    /**
     * Set when setTabs already reached a live presenter, so initViews does not pass the list a
     * second time.
     */
    boolean tabsUpdated = false;

    public static NavigationFragment newInstance(){
        NavigationFragment navigationFragment = new NavigationFragment();
        navigationFragment.setArguments(new Bundle());
        return navigationFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return new NavigationPresenter(getActivity());
    }

    @Override
    protected void initViews(View rootView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvTabs.setLayoutManager(layoutManager);
        rvTabs.setItemAnimator(new DefaultItemAnimator());
        // Hands over a list set before the presenter existed; if none was set, null is passed and
        // the adapter shows no rows, since getItemCount treats null as zero.
        if (!tabsUpdated)
            presenter.setTabs(tabs);
    }

    @Override
    public void onResume() {
        super.onResume();
        parentTabFragment = (TabTabFragment) getParentFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_navigation;
    }

    @Override
    public void showCloseTabDialog() {
        // A new dialog is built per call and kept in the field, so the listener below and
        // dismissCloseTabDialog can close it.
        closeTabDialog = CloseTabDialog.newInstance();
        closeTabDialog.setListener(new CloseTabDialog.CloseTabListener() {
            @Override
            public void onOtherClosed() {
                presenter.closeOtherTabs();
                closeTabDialog.dismiss();
            }

            @Override
            public void onCurrentClosed() {
                presenter.closeCurrentTab();
                closeTabDialog.dismiss();
            }
        });
        closeTabDialog.show(getChildFragmentManager(), "Dialog");
    }

    @Override
    public void setAdapter(TabAdapter adapter) {
        rvTabs.setAdapter(adapter);
        // Called only once the presenter's adapter exists, because attachTabListener sets the
        // listener on that adapter.
        presenter.attachTabListener();
    }

    @Override
    public void closeTab(int index) {
        // Reads the tab by index before the presenter removes it from the shared list.
        BookmarkItem bookmarkItem = tabs.get(index);
        parentTabFragment.closeTab(index, bookmarkItem);
    }

    @Override
    public void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void closeOtherTabs(int index) {
        parentTabFragment.closeOtherTabs(index);
    }

    @Override
    public void switchToTab(int index) {
        BookmarkItem bookmarkItem = tabs.get(index);
        parentTabFragment.switchToTab(index, bookmarkItem);
    }

    @Override
    public void openNewTab() {
        parentTabFragment.createTab(null);
        parentTabFragment.toggleDrawer();
    }

    @Override
    public void goHome() {
        parentTabFragment.applyHomePage();
    }

    @Override
    public void goNext() {
        parentTabFragment.goForward();
    }

    @Override
    public void goPrevious() {
        parentTabFragment.goBack();
    }

    @OnClick({R.id.btn_home, R.id.btn_add_new_tab, R.id.btn_next, R.id.btn_previous
            , R.id.imgNaviMore})
    void onClick(View v) {
        presenter.onViewClicked(v);
    }

    public void setTabs(List<BookmarkItem> tabs) {
        this.tabs = tabs;
        // Without a presenter only the field is stored, and initViews passes it on later.
        if (presenter != null) {
            tabsUpdated = true;
            presenter.setTabs(tabs);
        }
    }

    public void addTab(BookmarkItem bookmarkItem) {
        // Needs tabs set and the presenter created. Every existing tab is unselected before the
        // append, and the new item's own selected flag is left as passed.
        for (BookmarkItem t: tabs) {
            t.selected = false;
        }
        tabs.add(bookmarkItem);
        presenter.saveTabs();
    }

    /**
     * Before a presenter exists, the match is patched in place by row id, and no match changes
     * nothing. A tab without a row id never matches.
     */
    public void updateTab(BookmarkItem update) {
        if (presenter == null) {
            for (BookmarkItem t: tabs) {
                if (t.getRowId() != null && t.getRowId().equals(update.getRowId())) {
                    t.thumbnail = update.thumbnail;
                    t.name = update.name;
                    t.link = update.link;
                    return;
                }
            }
        } else {
            presenter.updateTab(update);
        }
    }

    public void dismissCloseTabDialog() {
        // Does nothing if no dialog was ever shown; a dismissed dialog stays referenced.
        if (closeTabDialog != null)
            closeTabDialog.dismiss();
    }
}
