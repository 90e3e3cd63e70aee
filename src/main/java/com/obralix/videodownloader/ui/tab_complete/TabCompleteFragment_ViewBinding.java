/*
 * Fills TabCompleteFragment's @BindView fields from the inflated layout and attaches click
 * listeners that forward the cancel, select-all and delete taps to target.onClick. The constructor
 * does all the binding; unbind undoes it by clearing every field and listener. After unbind,
 * target is null, so a second call throws.
 */
package com.obralix.videodownloader.ui.tab_complete;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.custom_view.EmptyRecyclerView;

public class TabCompleteFragment_ViewBinding implements Unbinder {
  private TabCompleteFragment target;

  /**
   * These references exist only so unbind can detach the listeners; iv_delete has no field on the
   * fragment and is held only here.
   */
  private View viewIvCancel;

  private View viewIvSelectAll;

  private View viewIvDelete;

  public TabCompleteFragment_ViewBinding(final TabCompleteFragment target, View source) {
    this.target = target;

    View view;
    // The findRequired helpers throw when the id is missing from the layout or the view has the
    // wrong type, with the quoted text naming the field in the message.
    target.rlComplete = Utils.findRequiredViewAsType(source, R.id.rl_complete, "field 'rlComplete'", EmptyRecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.frAds = Utils.findRequiredViewAsType(source, R.id.adsEmpty, "field 'frAds'", FrameLayout.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_content_empty, "field 'tvEmpty'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'onClick'");
    target.ivCancel = Utils.castView(view, R.id.iv_cancel, "field 'ivCancel'", AppCompatImageView.class);
    viewIvCancel = view;
    // DebouncingOnClickListener drops a click that comes before the previous one has finished
    // dispatching, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_select_all, "field 'ivSelectAll' and method 'onClick'");
    target.ivSelectAll = Utils.castView(view, R.id.iv_select_all, "field 'ivSelectAll'", AppCompatImageView.class);
    viewIvSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvNumverSelected = Utils.findRequiredViewAsType(source, R.id.tv_number_selected, "field 'tvNumverSelected'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_delete, "method 'onClick'");
    viewIvDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    TabCompleteFragment target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlComplete = null;
    target.emptyView = null;
    target.frAds = null;
    target.tvEmpty = null;
    target.ivCancel = null;
    target.ivSelectAll = null;
    target.tvNumverSelected = null;
    target.tvTitle = null;

    viewIvCancel.setOnClickListener(null);
    viewIvCancel = null;
    viewIvSelectAll.setOnClickListener(null);
    viewIvSelectAll = null;
    viewIvDelete.setOnClickListener(null);
    viewIvDelete = null;
  }
}
