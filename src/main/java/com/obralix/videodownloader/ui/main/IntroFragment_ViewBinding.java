/*
 * Assigns IntroFragment's two view fields from an inflated layout and clears them again on unbind.
 * Each lookup passes the field name for its error message. unbind works once: a second call finds
 * target already null and throws.
 */
package com.obralix.videodownloader.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;

public class IntroFragment_ViewBinding implements Unbinder {
  private IntroFragment target;

  public IntroFragment_ViewBinding(IntroFragment target, View source) {
    this.target = target;

    target.descView = Utils.findRequiredViewAsType(source, R.id.description, "field 'descView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, com.utility.R.id.image, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    IntroFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.descView = null;
    target.imageView = null;
  }
}
