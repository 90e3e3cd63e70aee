/*
 * Links a GuidePlayerDialog's dismiss button to the dialog's onClick and removes that link in
 * unbind; no view fields of the dialog are filled.
 */
package com.obralix.videodownloader.ui.screen_player.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;

public class GuidePlayerDialog_ViewBinding implements Unbinder {
  private GuidePlayerDialog target;

  private View dismissButton;

  @UiThread
  public GuidePlayerDialog_ViewBinding(final GuidePlayerDialog target, View source) {
    this.target = target;

    View view;
    // The button is required; a layout without this id makes the lookup throw, with the quoted
    // text naming onClick as the binding that needed it.
    view = Utils.findRequiredView(source, R.id.btn_dismiss, "method 'onClick'");
    dismissButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Unbinding twice throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing the listener drops the button's reference to the dialog.
    dismissButton.setOnClickListener(null);
    dismissButton = null;
  }
}
