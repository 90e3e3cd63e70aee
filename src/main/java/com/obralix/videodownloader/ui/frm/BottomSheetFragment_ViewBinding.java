/*
 * Links each view field of BottomSheetFragment to its view, looked up by id in the inflated sheet
 * layout. ButterKnife.bind in onViewCreated sets the fields through the constructor, and unbind
 * clears them.
 */
package com.obralix.videodownloader.ui.frm;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.custom_view.RotateLoading;

public class BottomSheetFragment_ViewBinding implements Unbinder {
  private BottomSheetFragment target;

  @UiThread
  public BottomSheetFragment_ViewBinding(BottomSheetFragment target, View source) {
    this.target = target;

    // The required lookups throw when the layout lacks the id or holds the wrong view type, with
    // the quoted field name in the message. Binding therefore fails at once rather than leaving a
    // null field.
    target.viewList = Utils.findRequiredViewAsType(source, R.id.list_link_video, "field 'viewList'", RecyclerView.class);
    target.mtitleVideo = Utils.findRequiredViewAsType(source, R.id.title_video, "field 'mtitleVideo'", TextView.class);
    target.mDurationVideo = Utils.findRequiredViewAsType(source, R.id.time_video, "field 'mDurationVideo'", TextView.class);
    target.mLoading = Utils.findRequiredView(source, R.id.loading_view, "field 'mLoading'");
    target.mMain = Utils.findRequiredView(source, R.id.main_data, "field 'mMain'");
    target.mError = Utils.findRequiredView(source, R.id.error_view, "field 'mError'");
    target.mTextError = Utils.findRequiredViewAsType(source, R.id.message_error, "field 'mTextError'", TextView.class);
    target.rotateLoading = Utils.findRequiredViewAsType(source, R.id.rotateloading, "field 'rotateLoading'", RotateLoading.class);
  }

  @Override
  public void unbind() {
    BottomSheetFragment target = this.target;
    // Clearing the target first makes a second unbind fail fast instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is set to null, so the fragment keeps no views after onDestroy.
    target.viewList = null;
    target.mtitleVideo = null;
    target.mDurationVideo = null;
    target.mLoading = null;
    target.mMain = null;
    target.mError = null;
    target.mTextError = null;
    target.rotateLoading = null;
  }
}
