/*
 * View contract the site presenter drives, showing either a single BookmarkItem or a whole list of
 * them.
 */
package com.obralix.videodownloader.ui.tab_tab;

import com.obralix.videodownloader.data.models.BookmarkItem;
import com.obralix.videodownloader.ui.base.BaseView;

import java.util.List;

public interface SiteView extends BaseView {
    void showSite(BookmarkItem bookmarkItem);

    void showSites(List<BookmarkItem> bookmarkItems);
}
