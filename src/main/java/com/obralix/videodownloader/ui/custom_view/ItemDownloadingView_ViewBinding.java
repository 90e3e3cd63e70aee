/*
 * Connects an ItemDownloadingView to its child views. The constructor finds each required view by
 * id, casts it into the view's fields, and wires the pause, cancel and web buttons to the view's
 * onClick through debouncing listeners. It keeps its own references to those buttons so unbind can
 * detach their listeners after clearing the view's fields. unbind may be called once; a second
 * call throws.
 */
package com.obralix.videodownloader.ui.custom_view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.obralix.videodownloader.pro.R;

public class ItemDownloadingView_ViewBinding implements Unbinder {
  private ItemDownloadingView target;

  private View pauseView;
  private View cancelView;
  private View webView;

  public ItemDownloadingView_ViewBinding(ItemDownloadingView target, View source) {
    this.target = target;

    // Throws, naming the quoted field, if the id is absent from source or the view found has
    // another type.
    target.ivThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_video_thumbnail, "field 'ivThumbnail'", RoundedImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_pause, "field 'btnPause' and method 'onClick'");
    target.btnPause = Utils.castView(view, R.id.btn_pause, "field 'btnPause'", ImageButton.class);
    pauseView = view;
    // The debouncing listener ignores clicks that arrive before the main thread has handled the
    // first one, so a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", ImageButton.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_web, "field 'btnWeb' and method 'onClick'");
    target.btnWeb = Utils.castView(view, R.id.btn_web, "field 'btnWeb'", ImageButton.class);
    webView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ItemDownloadingView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any repeat call hit the exception above.
    this.target = null;

    target.ivThumbnail = null;
    target.tvTitle = null;
    target.btnPause = null;
    target.btnCancel = null;
    target.progressBar = null;
    target.tvProgress = null;
    target.btnWeb = null;

    // Listeners are removed through the kept button references, because the view's own fields are
    // already null here.
    pauseView.setOnClickListener(null);
    pauseView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    webView.setOnClickListener(null);
    webView = null;
  }
}
