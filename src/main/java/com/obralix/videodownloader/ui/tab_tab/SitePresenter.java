/*
 * Presenter contract for the site list, bound to a SiteView: load all sites, update one
 * BookmarkItem and hide progress.
 */
package com.obralix.videodownloader.ui.tab_tab;

import com.obralix.videodownloader.data.models.BookmarkItem;
import com.obralix.videodownloader.ui.base.Presenter;

public interface SitePresenter<V extends SiteView> extends Presenter<V> {
    void loadSites();

    void updateSite(BookmarkItem site);

    void hideProgress();
}
