/*
 * Binds NavigationFragment's views. The constructor stores the tab RecyclerView in rvTabs and
 * gives each of five buttons (more, previous, home, next, add tab) a debouncing click listener.
 * Each listener passes the clicked view to the fragment's shared onClick. unbind clears rvTabs and
 * every listener and view reference, and it may run only once; a second call throws
 * IllegalStateException.
 */
package com.obralix.videodownloader.ui.navigation;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;

public class NavigationFragment_ViewBinding implements Unbinder {
  private NavigationFragment target;

  private View view2131296459;

  private View view2131296362;

  private View view2131296351;

  private View view2131296356;

  private View view2131296338;

  public NavigationFragment_ViewBinding(final NavigationFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType checks that the id exists and holds a RecyclerView, failing with the
    // field description otherwise.
    target.rvTabs = Utils.findRequiredViewAsType(source, R.id.rc_all_tab, "field 'rvTabs'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.imgNaviMore, "method 'onClick'");
    view2131296459 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so the presenter can switch on its id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_previous, "method 'onClick'");
    view2131296362 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_home, "method 'onClick'");
    view2131296351 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onClick'");
    view2131296356 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_new_tab, "method 'onClick'");
    view2131296338 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local because the field is nulled before the fragment's rvTabs is reset through
    // it.
    NavigationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's rvTabs reads null from here on.
    target.rvTabs = null;

    view2131296459.setOnClickListener(null);
    view2131296459 = null;
    view2131296362.setOnClickListener(null);
    view2131296362 = null;
    view2131296351.setOnClickListener(null);
    view2131296351 = null;
    view2131296356.setOnClickListener(null);
    view2131296356 = null;
    view2131296338.setOnClickListener(null);
    view2131296338 = null;
  }
}
