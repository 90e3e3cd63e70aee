/*
 * Binds TabHistoryFragment's view fields and wires its three click handlers. The constructor finds
 * each view by id and casts it to the field's type. For the delete, cancel and select-all views it
 * also stores the view and sets a DebouncingOnClickListener that calls the matching fragment
 * method. unbind may run only once; it clears the fields and removes those listeners, so the views
 * no longer reach the fragment.
 */
package com.obralix.videodownloader.ui.tab_history;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;

public class TabHistoryFragment_ViewBinding implements Unbinder {
  private TabHistoryFragment target;

  /**
   * The three clickable views are kept only so unbind can remove their listeners.
   */
  private View deleteView;
  private View cancelView;
  private View selectAllView;

  public TabHistoryFragment_ViewBinding(final TabHistoryFragment target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    View view;
    // The lookup and the cast are separate because the same view serves both a field and a click
    // method, and the error description names both.
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDeleteAll' and method 'onClickDelete'");
    target.ivDeleteAll = Utils.castView(view, R.id.iv_delete, "field 'ivDeleteAll'", AppCompatImageView.class);
    deleteView = view;
    // ButterKnife's debouncing listener drops rapid repeated clicks before calling onClickDelete
    // with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDelete(p0);
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", AppBarLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'onClickCancel'");
    target.ivCancel = Utils.castView(view, R.id.iv_cancel, "field 'ivCancel'", AppCompatImageView.class);
    cancelView = view;
    // The clicked view is passed on, so the presenter can tell cancel from delete by its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_select_all, "field 'ivSelectAll' and method 'onClickAll'");
    target.ivSelectAll = Utils.castView(view, R.id.iv_select_all, "field 'ivSelectAll'", AppCompatImageView.class);
    selectAllView = view;
    // onClickAll takes no view, so the argument is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAll();
      }
    });
    target.tvNumverSelected = Utils.findRequiredViewAsType(source, R.id.tv_number_selected, "field 'tvNumverSelected'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    TabHistoryFragment target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.ivDeleteAll = null;
    target.viewPager = null;
    target.rootView = null;
    target.ivCancel = null;
    target.ivSelectAll = null;
    target.tvNumverSelected = null;
    target.tvTitle = null;

    // Removing the listeners stops the views from holding the fragment through their inner
    // listener classes.
    deleteView.setOnClickListener(null);
    deleteView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
  }
}
