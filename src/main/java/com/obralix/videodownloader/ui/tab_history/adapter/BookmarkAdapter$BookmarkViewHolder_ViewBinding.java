/*
 * Connects a bookmark row holder to the views in its inflated layout and releases them again. The
 * constructor finds each view by id in the source view and stores it in the holder's fields, so
 * the holder is usable right after construction. unbind clears those fields and can run only once.
 */
package com.obralix.videodownloader.ui.tab_history.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;

public class BookmarkAdapter$BookmarkViewHolder_ViewBinding implements Unbinder {
    private BookmarkAdapter.BookmarkViewHolder target;

    public BookmarkAdapter$BookmarkViewHolder_ViewBinding(
        BookmarkAdapter.BookmarkViewHolder target, View source) {
        this.target = target;

        // Each lookup fails with the quoted field description when the id is missing or has
        // another type, so the layout and the holder fields must match.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvLink = Utils.findRequiredViewAsType(source, R.id.tv_link, "field 'tvLink'", TextView.class);
        target.ivMore = Utils.findRequiredView(source, R.id.iv_more, "field 'ivMore'");
        target.checkBox = Utils.findRequiredViewAsType(source, com.utility.R.id.checkbox, "field 'checkBox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        BookmarkAdapter.BookmarkViewHolder target = this.target;
        // A second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvLink = null;
        target.ivMore = null;
        target.checkBox = null;
    }
}
