/*
 * Wires the two close options of CloseTabDialog. The constructor finds each required view and
 * gives it a debouncing click listener that calls the matching dialog method. unbind detaches both
 * listeners and drops the references, and a second unbind throws IllegalStateException.
 */
package com.obralix.videodownloader.ui.navigation;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;

public class CloseTabDialog_ViewBinding implements Unbinder {
  private CloseTabDialog target;

  private View view2131296719;

  private View view2131296718;

  public CloseTabDialog_ViewBinding(CloseTabDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the bound method in that error.
    view = Utils.findRequiredView(source, R.id.tvCloseOther, "method 'onCloseOther'");
    view2131296719 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseOther();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCloseCurrent, "method 'onCloseCurrent'");
    view2131296718 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseCurrent();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296719.setOnClickListener(null);
    view2131296719 = null;
    view2131296718.setOnClickListener(null);
    view2131296718 = null;
  }
}
