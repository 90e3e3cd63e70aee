/*
 * Owns the tab list behind the navigation panel and decides what each tab action does to the list,
 * the repository rows and the view. setTabs must come first: it creates the TabAdapter and gives
 * it to the view, which then calls attachTabListener. The close, save and update methods all
 * notify that adapter. Closing a selected tab moves selection to the next tab, or to the previous
 * one when it is last, and closing the only tab ends the activity. The list is the fragment's own
 * object, so both sides see each change.
 */
package com.obralix.videodownloader.ui.navigation;

import android.content.Context;
import android.view.View;

import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.BookmarkItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.service.DownloadService;
import com.obralix.videodownloader.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class NavigationPresenter<V extends NavigationActions> extends BasePresenter<V> implements NavigationView<V> {

    private List<BookmarkItem> tabs = new ArrayList<>();
    /**
     * Created once by the first setTabs; later calls only notify it.
     */
    private TabAdapter adapter;

    public NavigationPresenter(Context context) {
        super(context);
    }

    /**
     * Dispatches on view id; ids not listed do nothing.
     */
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.btn_add_new_tab:
                getView().openNewTab();
                break;
            case R.id.btn_home: getView().goHome();
                break;
            case R.id.btn_next: getView().goNext();
                break;
            case R.id.btn_previous: getView().goPrevious();
                break;
            case R.id.imgNaviMore:
                getView().showCloseTabDialog();
        }
    }

    public void setTabs(List<BookmarkItem> tabs) {
        this.tabs = tabs;
        // The first call builds the adapter and gives it to the view, whose setAdapter calls
        // attachTabListener back; later calls only refresh the rows.
        if (adapter == null) {
            adapter = new TabAdapter(context, tabs);
            getView().setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void attachTabListener() {
        adapter.setListener(new TabAdapter.TabActionListener() {
            @Override
            public void onTabClose(int pos) {
                // Only one tab remains, so pos is ignored. A stored tab (non-null rowId) is
                // deleted, downloads are paused, the saved tab count becomes 0 and the activity
                // finishes.
                if (tabs.size() == 1) {
                    if(tabs.get(0).rowId != null){
                        DataManager.getInstance().getRepository().deleteTab(tabs.get(0));
                    }
                    DownloadService.pauseAllDownloads(context);
                    getDataManager().getDataStore().setTabCount(0);
                    getView().finishActivity();
                    return;
                }
                BookmarkItem b = tabs.get(pos);
                // The selection moves right, or left when the closed tab is last. With 3 tabs,
                // closing index 2 gives posToSelect 3, which is out of range, so index 1 is
                // selected; closing index 0 selects index 1.
                if (b.selected) {
                    int posToSelect = pos + 1;
                    if (posToSelect >= tabs.size()) {
                        posToSelect = pos - 1;
                    }

                    BookmarkItem next = tabs.get(posToSelect);
                    next.selected = true;
                    DataManager.getInstance().getRepository().updateTab(next);

                }
                // closeTab reads the tab by index, so it must run before the removal.
                getView().closeTab(pos);
                tabs.remove(b);
                DataManager.getInstance().getRepository().deleteTab(b);
                // A full refresh is needed because later rows shift down by one and each row's
                // click tag still holds its old bound position.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTabSelected(int pos) {
                BookmarkItem b = tabs.get(pos);
                // Tapping the tab that is already selected does nothing.
                if (b.selected) {
                    return;
                } else {
                    b.selected = true;
                    // The loop stops at the first other selected tab, so only one previously
                    // selected tab is cleared and saved.
                    for (BookmarkItem bookmarkItem : tabs) {
                        if (bookmarkItem != b && bookmarkItem.selected) {
                            bookmarkItem.selected = false;
                            DataManager.getInstance().getRepository().updateTab(bookmarkItem);
                            break;
                        }
                    }
                    // The new selection is saved after the old one is cleared. All rows then
                    // redraw their colors before the view switches.
                    DataManager.getInstance().getRepository().updateTab(b);
                    adapter.notifyDataSetChanged();

                    // switch tab
                    getView().switchToTab(pos);
                }
            }
        });
    }

    public void closeCurrentTab() {
        // Same last-tab exit as onTabClose, but downloads are not paused and the tab count is not
        // reset.
        if (tabs.size() == 1) {
            if(tabs.get(0).rowId != null){
                DataManager.getInstance().getRepository().deleteTab(tabs.get(0));
            }
            getView().finishActivity();
            return;
        }
        // If no tab is selected, index stays 0 and selectedTab stays null, so index 1 is selected
        // and the view is told to close tab 0.
        int index = 0;
        BookmarkItem selectedTab = null;
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).selected) {
                selectedTab = tabs.get(i);
                index = i;
                break;
            }
        }
        // Same neighbour rule as onTabClose: take the tab after the closed one, or the one before
        // when it is last.
        int posToSelect = index + 1;
        if (posToSelect >= tabs.size()) {
            posToSelect = index - 1;
        }
        BookmarkItem next = tabs.get(posToSelect);
        next.selected = true;
        DataManager.getInstance().getRepository().updateTab(next);
        getView().closeTab(index);
        tabs.remove(selectedTab);
        DataManager.getInstance().getRepository().deleteTab(selectedTab);
        adapter.notifyDataSetChanged();
    }

    public void closeOtherTabs() {
        // Every unselected tab is collected. index ends at the last selected tab's position in the
        // original order, or 0 if none is selected.
        List<BookmarkItem> removeList = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < tabs.size(); i++) {
            if (!tabs.get(i).selected) {
                removeList.add(tabs.get(i));
            } else index = i;
        }

        tabs.removeAll(removeList);
        adapter.notifyDataSetChanged();

        // The repository is cleared as a whole rather than per removed tab.
        DataManager.getInstance().getRepository().clearTabs();

        // index is a position in the list as it was before removal, and that is what the parent
        // receives.
        getView().closeOtherTabs(index);
    }

    public void saveTabs() {
        // Persists the whole list, including tabs appended by the fragment's addTab, then redraws.
        DataManager.getInstance().getRepository().saveTabs(tabs);
        adapter.notifyDataSetChanged();
    }

    public void updateTab(BookmarkItem bookmarkItem) {
        // Tracks the position so only the matching row is redrawn. A tab not stored yet (no row id)
        // never matches; no match leaves everything unchanged.
        int index = 0;
        for (BookmarkItem b: tabs) {
            if (b.getRowId() != null && b.getRowId().equals(bookmarkItem.getRowId())) {
                b.thumbnail = bookmarkItem.thumbnail;
                b.name = bookmarkItem.name;
                b.link = bookmarkItem.link;

                adapter.notifyItemChanged(index);
                return;
            }
            index++;
        }
    }
}
