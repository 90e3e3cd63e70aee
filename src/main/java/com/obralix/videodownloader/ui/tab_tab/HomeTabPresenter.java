/*
 * Loads the saved tab entries on an IO thread and passes them to the view on the main thread. When
 * the stored list is empty, it builds a single selected default entry, saves it and shows it. The
 * presenter keeps its own copy of the last loaded list in items and clears it on every load.
 * updateSite saves one changed entry and shows only that entry.
 */
package com.obralix.videodownloader.ui.tab_tab;

import android.content.Context;

import com.obralix.videodownloader.BaseApplication;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.BookmarkItem;
import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class HomeTabPresenter<V extends SiteView> extends BasePresenter<V> implements SitePresenter<V> {
    private List<BookmarkItem> items = new ArrayList<>();

    public HomeTabPresenter(Context context) {
        super(context);
    }

    @Override
    public void loadSites() {
        // The subscription is handed to the application's addDisposable rather than kept here.
        // Success goes to showItems and any failure goes to showError, both on the main thread.
        BaseApplication.getInstance().addDisposable(DataManager.getInstance().
                getRepository().fetchTabs().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showItems, this::showError));
    }

    @Override
    public void hideProgress() {

    }

    /**
     * A null list leaves items empty and creates no default entry, so the view gets an empty list.
     */
    private void showItems(List items) throws Exception {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
            // Create and store a default "home" entry when nothing is saved yet
            if (this.items.size() == 0) {
                BookmarkItem site = new BookmarkItem();
                site.selected = true;
                site.name = context.getString(R.string.home);
                site.createdAt = System.currentTimeMillis();
                DataManager.getInstance().getRepository().saveTab(site);
                this.items.add(site);
            }
        }

        // The view receives the presenter's own list, not a copy, so later loads clear the same
        // instance.
        getView().showSites(this.items);
    }

    private void showError(Throwable error) throws Exception {
        getView().showMessage(R.string.some_error);
    }

    @Override
    public void updateSite(BookmarkItem site) {
        DataManager.getInstance().getRepository().saveTab(site);
        getView().showSite(site);
    }
}
