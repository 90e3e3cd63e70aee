/*
 * Fills a VolumeDialog's seek bar, icon and label fields from the inflated layout and sends
 * close-button clicks to its onClick. unbind clears those fields and the listener, and may run
 * only once.
 */
package com.obralix.videodownloader.ui.screen_player.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;

public class VolumeDialog_ViewBinding implements Unbinder {
  private VolumeDialog target;

  private View closeButton;

  @UiThread
  public VolumeDialog_ViewBinding(final VolumeDialog target, View source) {
    this.target = target;

    View view;
    // Each view is required and must match the given type, otherwise the lookup throws with the
    // quoted field name in its message.
    target.skVolume = Utils.findRequiredViewAsType(source, R.id.sk_volume, "field 'skVolume'", AppCompatSeekBar.class);
    target.icVolume = Utils.findRequiredViewAsType(source, R.id.ic_volume, "field 'icVolume'", ImageView.class);
    target.tvVolume = Utils.findRequiredViewAsType(source, R.id.tv_volume, "field 'tvVolume'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_close_volume, "method 'onClick'");
    closeButton = view;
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
    // The target is copied to a local before this.target is cleared, so its fields can still be
    // set to null below.
    VolumeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null keeps the dialog from holding its views after unbinding.
    target.skVolume = null;
    target.icVolume = null;
    target.tvVolume = null;

    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
