/*
 * Binds the fragment's annotated fields and its more-icon click at construction, looking each view
 * up by id in the inflated layout; a missing view throws with a message naming the field or
 * method. Clicks pass through a debouncing listener before reaching onClickView. unbind clears the
 * fields and the listener and can run only once.
 */
package com.obralix.videodownloader.ui.tab_downloading;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.custom_view.EmptyRecyclerView;

public class TabDownloadingFragment_ViewBinding implements Unbinder {
  private TabDownloadingFragment target;

  private View viewIvMore;

  @UiThread
  public TabDownloadingFragment_ViewBinding(final TabDownloadingFragment target, View source) {
    this.target = target;

    View view;
    target.rlDownload = Utils.findRequiredViewAsType(source, R.id.rl_download, "field 'rlDownload'", EmptyRecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.frAds = Utils.findRequiredViewAsType(source, R.id.adsEmpty, "field 'frAds'", FrameLayout.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_content_empty, "field 'tvEmpty'", TextView.class);
    // The view is kept so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.iv_more, "method 'onClickView'");
    viewIvMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TabDownloadingFragment target = this.target;
    // target doubles as the bound flag; nulling it first makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlDownload = null;
    target.emptyView = null;
    target.frAds = null;
    target.tvEmpty = null;

    viewIvMore.setOnClickListener(null);
    viewIvMore = null;
  }
}
