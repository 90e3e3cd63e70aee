/*
 * Connects a recent-history row holder to the views in its inflated layout and releases them
 * later. The constructor looks up each view by id in the source view and assigns it to the
 * holder's fields. unbind clears those fields and is allowed exactly once.
 */
package com.obralix.videodownloader.ui.tab_history.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;

public class RecentAdapter$HistoryViewHolder_ViewBinding implements Unbinder {
    private RecentAdapter.HistoryViewHolder target;

    public RecentAdapter$HistoryViewHolder_ViewBinding(
        RecentAdapter.HistoryViewHolder target, View source) {
        this.target = target;

        // A lookup fails with the quoted field description if the id is absent or has another
        // type, so the holder fields must match the layout.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvLink = Utils.findRequiredViewAsType(source, R.id.tv_link, "field 'tvLink'", TextView.class);
        target.ivMore = Utils.findRequiredView(source, R.id.iv_more, "field 'ivMore'");
        target.checkBox = Utils.findRequiredViewAsType(source, com.utility.R.id.checkbox, "field 'checkBox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        RecentAdapter.HistoryViewHolder target = this.target;
        // Calling unbind twice throws, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvLink = null;
        target.ivMore = null;
        target.checkBox = null;
    }
}
