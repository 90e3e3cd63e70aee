/*
 * Binds the eight view fields of a DownloadingAdapter row holder to the views with matching ids in
 * an inflated row, and clears them again on unbind. The constructor looks up each id with
 * ButterKnife's findRequiredViewAsType, which fails at bind time if a view is missing or has
 * another type. The description string names the field in that failure message.
 */
package com.obralix.videodownloader.ui.tab_downloading.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.obralix.videodownloader.pro.R;

public class DownloadingAdapter$DownloadViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; set to null by unbind, which marks the binding as cleared.
   */
  private DownloadingAdapter.DownloadViewHolder target;

  public DownloadingAdapter$DownloadViewHolder_ViewBinding(DownloadingAdapter.DownloadViewHolder target,
      View source) {
    this.target = target;

    // Each id must exist in the row layout and match the field's type, or construction throws.
    target.ivThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_video_thumbnail, "field 'ivThumbnail'", RoundedImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.btnPause = Utils.findRequiredViewAsType(source, R.id.btn_pause, "field 'btnPause'", AppCompatImageView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", AppCompatImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.btnWeb = Utils.findRequiredViewAsType(source, R.id.btn_web, "field 'btnWeb'", ImageButton.class);
    target.ivError = Utils.findRequiredViewAsType(source, R.id.iv_error, "field 'ivError'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    DownloadingAdapter.DownloadViewHolder target = this.target;
    // A second unbind finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row's views.
    target.ivThumbnail = null;
    target.tvTitle = null;
    target.btnPause = null;
    target.btnCancel = null;
    target.progressBar = null;
    target.tvProgress = null;
    target.btnWeb = null;
    target.ivError = null;
  }
}
