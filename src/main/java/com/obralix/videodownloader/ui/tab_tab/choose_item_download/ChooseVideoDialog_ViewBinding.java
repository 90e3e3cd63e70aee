/*
 * Looks up the dialog's RecyclerView by id in the given view and stores it in the dialog. unbind
 * clears that field, and a second unbind throws IllegalStateException because target is already
 * null.
 */
package com.obralix.videodownloader.ui.tab_tab.choose_item_download;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;

public class ChooseVideoDialog_ViewBinding implements Unbinder {
  private ChooseVideoDialog target;

  public ChooseVideoDialog_ViewBinding(ChooseVideoDialog target, View source) {
    this.target = target;

    target.rlListVideo = Utils.findRequiredViewAsType(source, R.id.rl_list_video, "field 'rlListVideo'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChooseVideoDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlListVideo = null;
  }
}
