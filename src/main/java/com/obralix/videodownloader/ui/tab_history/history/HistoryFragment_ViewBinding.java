/*
 * Connects HistoryFragment's four view fields to the inflated layout: the list, the empty view,
 * the ad container and the empty-text label. The constructor finds each required view and throws
 * if an id is missing or a type does not match. unbind nulls the same fields and clears the
 * target, so a second call throws.
 */
package com.obralix.videodownloader.ui.tab_history.history;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.custom_view.EmptyRecyclerView;

public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
    this.target = target;

    // rlHistory is cast to EmptyRecyclerView, while emptyView stays a plain View with no type
    // check.
    target.rlHistory = Utils.findRequiredViewAsType(source, R.id.rl_history, "field 'rlHistory'", EmptyRecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty_video_view, "field 'emptyView'");
    target.frEmpty = Utils.findRequiredViewAsType(source, R.id.adsEmpty, "field 'frEmpty'", FrameLayout.class);
    target.tvContentEmpty = Utils.findRequiredViewAsType(source, R.id.tv_content_empty, "field 'tvContentEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    HistoryFragment target = this.target;
    // Guards against a second unbind, since the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlHistory = null;
    target.emptyView = null;
    target.frEmpty = null;
    target.tvContentEmpty = null;
  }
}
