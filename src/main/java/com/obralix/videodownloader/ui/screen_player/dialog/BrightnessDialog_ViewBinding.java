/*
 * Connects a BrightnessDialog to its inflated layout: it looks up the seek bar and the label by id
 * into the dialog's fields and routes the close button's clicks to the dialog's onClick. unbind
 * undoes both and may run only once.
 */
package com.obralix.videodownloader.ui.screen_player.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;

public class BrightnessDialog_ViewBinding implements Unbinder {
  private BrightnessDialog target;

  private View closeButton;

  @UiThread
  public BrightnessDialog_ViewBinding(final BrightnessDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is not of the given type; the quoted
    // text names the field in that error.
    target.skBrightness = Utils.findRequiredViewAsType(source, R.id.sk_brightness, "field 'skBrightness'", AppCompatSeekBar.class);
    target.tvBrightnessValue = Utils.findRequiredViewAsType(source, R.id.tv_brightness, "field 'tvBrightnessValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_close_brightness, "method 'onClick'");
    closeButton = view;
    // The debouncing listener drops further clicks until the main thread has handled the current
    // one, so one tap leads to one onClick.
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
    BrightnessDialog target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.skBrightness = null;
    target.tvBrightnessValue = null;

    // Removing the listener stops the button from keeping a reference to the dialog after
    // unbinding.
    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
