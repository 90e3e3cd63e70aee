/*
 * Fills the ten view fields of the properties dialog from its layout and releases them on unbind.
 * The constructor binds each field by id within the source view, nine of them as typed views and
 * rootView as a plain View. unbind clears the stored target before nulling those fields, so each
 * binding object can be cleared only once and a repeated call throws IllegalStateException.
 */
package com.obralix.videodownloader.ui.tab_complete.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.obralix.videodownloader.pro.R;

public class PropertiesDialog_ViewBinding implements Unbinder {
  private PropertiesDialog target;

  /**
   * Every lookup is required, so a layout lacking one of these ids, or holding another view type
   * under it, fails here with the field name in the error.
   */
  public PropertiesDialog_ViewBinding(PropertiesDialog target, View source) {
    this.target = target;

    target.ivThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_video_thumbnail, "field 'ivThumbnail'", RoundedImageView.class);
    target.tvVideoName = Utils.findRequiredViewAsType(source, R.id.tv_video_name, "field 'tvVideoName'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.tvResolution = Utils.findRequiredViewAsType(source, R.id.tv_resolution, "field 'tvResolution'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tvSize'", TextView.class);
    target.tvFileType = Utils.findRequiredViewAsType(source, R.id.tv_file_type, "field 'tvFileType'", TextView.class);
    target.tvFileExtension = Utils.findRequiredViewAsType(source, R.id.tv_file_extension, "field 'tvFileExtension'", TextView.class);
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
  }

  /**
   * Fields go back to null so the dialog no longer references the views it was bound to.
   */
  @Override
  public void unbind() {
    PropertiesDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivThumbnail = null;
    target.tvVideoName = null;
    target.tvDuration = null;
    target.tvLocation = null;
    target.tvResolution = null;
    target.tvDate = null;
    target.tvSize = null;
    target.tvFileType = null;
    target.tvFileExtension = null;
    target.rootView = null;
  }
}
