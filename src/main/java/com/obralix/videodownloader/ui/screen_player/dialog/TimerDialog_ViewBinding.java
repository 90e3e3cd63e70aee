/*
 * Routes clicks from the timer dialog's seven buttons to TimerDialog.onClick, which tells them
 * apart by view id: close, off, the four fixed choices and the last one. Each button is kept in
 * its own field so that unbind can detach its listener later. The constructor must run on the UI
 * thread against the inflated layout, and unbind may be called only once.
 */
package com.obralix.videodownloader.ui.screen_player.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;

public class TimerDialog_ViewBinding implements Unbinder {
  private TimerDialog target;

  private View closeButton;

  private View timerOffView;

  private View timer15View;

  private View timer30View;

  private View timer45View;

  private View timer60View;

  private View timerEndsView;

  @UiThread
  public TimerDialog_ViewBinding(final TimerDialog target, View source) {
    this.target = target;

    View view;
    // Every button is required; a layout without one of these ids makes the lookup throw, with the
    // quoted text naming onClick as the binding that needed it.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    closeButton = view;
    // Each listener is a debouncing one, which drops further clicks until the main thread has
    // handled the current one, so a fast double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The same view variable is reused for each button, so the field assignment right after each
    // lookup is what keeps that button reachable for unbind.
    view = Utils.findRequiredView(source, R.id.timer_off, "method 'onClick'");
    timerOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.timer_15, "method 'onClick'");
    timer15View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.timer_30, "method 'onClick'");
    timer30View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.timer_45, "method 'onClick'");
    timer45View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.timer_60, "method 'onClick'");
    timer60View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.timer_ends, "method 'onClick'");
    timerEndsView = view;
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
    // target is set to null right after the check, so a second unbind throws instead of touching
    // fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are removed one button at a time so that none keeps referring to the dialog, and
    // each field is then dropped.
    closeButton.setOnClickListener(null);
    closeButton = null;
    timerOffView.setOnClickListener(null);
    timerOffView = null;
    timer15View.setOnClickListener(null);
    timer15View = null;
    timer30View.setOnClickListener(null);
    timer30View = null;
    timer45View.setOnClickListener(null);
    timer45View = null;
    timer60View.setOnClickListener(null);
    timer60View = null;
    timerEndsView.setOnClickListener(null);
    timerEndsView = null;
  }
}
