/*
 * Fills MainActivity's banner frame, bottom bar and pager fields from the activity's root view and
 * sets them back to null on unbind.
 */
package com.obralix.videodownloader.ui.main;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.custom_view.BottomNavigationViewEx;
import com.obralix.videodownloader.ui.custom_view.CustomViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup names its field, so a missing or wrongly typed view fails with a message that
    // points to that field.
    target.frBottomBanner = Utils.findRequiredViewAsType(source, R.id.fr_bottom_banner, "field 'frBottomBanner'", FrameLayout.class);
    target.bnvBottomBar = Utils.findRequiredViewAsType(source, R.id.bnv_bottombar, "field 'bnvBottomBar'", BottomNavigationViewEx.class);
    target.pagerMain = Utils.findRequiredViewAsType(source, R.id.pager_main, "field 'pagerMain'", CustomViewPager.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frBottomBanner = null;
    target.bnvBottomBar = null;
    target.pagerMain = null;
  }
}
