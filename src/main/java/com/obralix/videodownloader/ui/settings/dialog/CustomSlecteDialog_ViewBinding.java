/*
 * Binds CustomSlecteDialog's views from the inflated layout with ButterKnife helpers: the
 * constructor assigns tvTitle and rlItems and routes clicks on btn_ok through a
 * DebouncingOnClickListener to onClickDone.
 */
package com.obralix.videodownloader.ui.settings.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;

public class CustomSlecteDialog_ViewBinding implements Unbinder {
  private CustomSlecteDialog target;

  private View viewBtnOk;

  public CustomSlecteDialog_ViewBinding(CustomSlecteDialog target, View source) {
    this.target = target;

    View view;
    // The findRequired helpers throw if an id is missing, so the dialog layout must contain all
    // three views.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rlItems = Utils.findRequiredViewAsType(source, R.id.rl_items, "field 'rlItems'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClickDone'");
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDone(v);
      }
    });
  }

  @Override
  public void unbind() {
    CustomSlecteDialog target = this.target;
    // A second unbind throws; the first clears the fields and the click listener so the button no
    // longer holds the dialog.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.rlItems = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
  }
}
