/*
 * Assigns the cb_select CheckBox of an item row to MyViewHolder.rbSelected; unbind clears it once
 * and throws if called again.
 */
package com.obralix.videodownloader.ui.settings.dialog;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;

public class ItemsSelectAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private ItemsSelectAdapter.MyViewHolder target;

  public ItemsSelectAdapter$MyViewHolder_ViewBinding(ItemsSelectAdapter.MyViewHolder target, View source) {
    this.target = target;

    // Throws if the row layout lacks cb_select.
    target.rbSelected = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'rbSelected'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ItemsSelectAdapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbSelected = null;
  }
}
