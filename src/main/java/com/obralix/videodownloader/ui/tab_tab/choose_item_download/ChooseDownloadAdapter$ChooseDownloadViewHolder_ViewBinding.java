/*
 * Wires the row layout's views into the download row holder's fields and clears them again. The
 * constructor looks up each view by id in source and assigns it to the matching holder field.
 * ButterKnife's findRequired methods throw when an id is missing or a view has the wrong type.
 */
package com.obralix.videodownloader.ui.tab_tab.choose_item_download;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.custom_view.RotateLoading;

public class ChooseDownloadAdapter$ChooseDownloadViewHolder_ViewBinding implements Unbinder {
  private ChooseDownloadAdapter.ChooseDownloadViewHolder target;

  public ChooseDownloadAdapter$ChooseDownloadViewHolder_ViewBinding(
      ChooseDownloadAdapter.ChooseDownloadViewHolder target, View source) {
    this.target = target;

    target.resVideo = Utils.findRequiredViewAsType(source, R.id.res, "field 'resVideo'", TextView.class);
    target.sizeVideo = Utils.findRequiredViewAsType(source, R.id.size, "field 'sizeVideo'", TextView.class);
    target.btnDownload = Utils.findRequiredViewAsType(source, R.id.btn_download, "field 'btnDownload'", ImageView.class);
    target.root = Utils.findRequiredView(source, R.id.rootView, "field 'root'");
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.rotateloading, "field 'loadingView'", RotateLoading.class);
    target.done = Utils.findRequiredView(source, R.id.done, "field 'done'");
    target.mViewVideo = Utils.findRequiredViewAsType(source, R.id.btn_view, "field 'mViewVideo'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChooseDownloadAdapter.ChooseDownloadViewHolder target = this.target;
    // The first unbind nulls target, so a second call throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.resVideo = null;
    target.sizeVideo = null;
    target.btnDownload = null;
    target.root = null;
    target.loadingView = null;
    target.done = null;
    target.mViewVideo = null;
  }
}
