/*
 * Wires the six view fields of a completed-download list row to their views in the row layout, and
 * clears them again on unbind. The constructor looks each field up by id in the source view, and
 * unbind nulls the same fields.
 */
package com.obralix.videodownloader.ui.tab_complete.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.obralix.videodownloader.pro.R;

public class CompleteAdapter$CompleteViewHolder_ViewBinding implements Unbinder {
  private CompleteAdapter.CompleteViewHolder target;

  /**
   * Every lookup is required: Utils fails here if the id is missing from source or the view is not
   * of the requested type, and the error names the field.
   */
  public CompleteAdapter$CompleteViewHolder_ViewBinding(CompleteAdapter.CompleteViewHolder target,
      View source) {
    this.target = target;

    target.ivThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_video_thumbnail, "field 'ivThumbnail'", RoundedImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tvSize'", TextView.class);
    target.ivMore = Utils.findRequiredView(source, R.id.iv_more, "field 'ivMore'");
    target.checkBox = Utils.findRequiredViewAsType(source, com.utility.R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
  }

  /**
   * Clearing the stored target first means a second unbind throws instead of nulling the fields
   * again.
   */
  @Override
  public void unbind() {
    CompleteAdapter.CompleteViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivThumbnail = null;
    target.tvTitle = null;
    target.tvSize = null;
    target.ivMore = null;
    target.checkBox = null;
    target.tvDuration = null;
  }
}
