/*
 * Connects SettingActivity's annotated fields and click handler to the views of its content
 * layout. The constructor looks up each view by id and assigns the matching field. Each clickable
 * row gets a DebouncingOnClickListener that forwards to target.onClick. unbind reverses all of
 * this once, clearing the fields and removing every listener.
 */
package com.obralix.videodownloader.ui.settings;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses null to detect a second call.
   */
  private SettingActivity target;

  /**
   * The clickable views are kept here so unbind can detach their listeners later.
   */
  private View promotionView;

  private View fullVersionView;

  private View languageView;

  private View locationView;

  private View homepageView;

  private View savePassView;

  private View searchEngineView;

  private View clearHistoryView;

  private View clearCachedView;

  private View clearCookiesView;

  private View reportView;

  private View rateView;

  private View moreAppView;

  private View backView;

  private View shareAppView;

  /**
   * findRequiredView throws when an id is missing from the layout, and the description string
   * names the field or method in that error. castView also checks the view's type.
   */
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_promotion, "field 'promotionAdsView' and method 'onClick'");
    target.promotionAdsView = Utils.castView(view, R.id.ll_promotion, "field 'promotionAdsView'", RelativeLayout.class);
    promotionView = view;
    // The debouncing listener drops rapid repeat clicks, so one tap does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Display-only views: their fields are assigned, but they get no listener.
    target.tvHomePage = Utils.findRequiredViewAsType(source, R.id.tv_homepage, "field 'tvHomePage'", TextView.class);
    target.tvDownloadLocation = Utils.findRequiredViewAsType(source, R.id.tv_download_location, "field 'tvDownloadLocation'", TextView.class);
    target.tvSearchEngine = Utils.findRequiredViewAsType(source, R.id.tv_search_engine, "field 'tvSearchEngine'", TextView.class);
    target.tvLanguage = Utils.findRequiredViewAsType(source, R.id.tv_language, "field 'tvLanguage'", TextView.class);
    target.savePassSwitch = Utils.findRequiredViewAsType(source, R.id.sw_save_pass, "field 'savePassSwitch'", SwitchCompat.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
    target.viewBannerAds = Utils.findRequiredViewAsType(source, R.id.view_banner_ads, "field 'viewBannerAds'", FrameLayout.class);
    // This row is both a field on the target and a click source.
    view = Utils.findRequiredView(source, R.id.ll_get_full_ver, "field 'viewGetFullVer' and method 'onClick'");
    target.viewGetFullVer = view;
    fullVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // From here on, the rows are bound only for clicks and are not stored on the target.
    view = Utils.findRequiredView(source, R.id.ll_language, "method 'onClick'");
    languageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_location, "method 'onClick'");
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_homepage, "method 'onClick'");
    homepageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_save_pass, "method 'onClick'");
    savePassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_search_engine, "method 'onClick'");
    searchEngineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_clear_history, "method 'onClick'");
    clearHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_clear_cached, "method 'onClick'");
    clearCachedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_clear_cookies, "method 'onClick'");
    clearCookiesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_report, "method 'onClick'");
    reportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_rate, "method 'onClick'");
    rateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_more_app, "method 'onClick'");
    moreAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share_app, "method 'onClick'");
    shareAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Throws on a second call. target is cleared before the fields, so a failure part way through
   * still counts as unbound.
   */
  @Override
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding views after unbinding.
    target.promotionAdsView = null;
    target.tvHomePage = null;
    target.tvDownloadLocation = null;
    target.tvSearchEngine = null;
    target.tvLanguage = null;
    target.savePassSwitch = null;
    target.tvVersion = null;
    target.viewBannerAds = null;
    target.viewGetFullVer = null;

    // The listeners capture the target, so removing them stops the views from keeping the activity
    // reachable.
    promotionView.setOnClickListener(null);
    promotionView = null;
    fullVersionView.setOnClickListener(null);
    fullVersionView = null;
    languageView.setOnClickListener(null);
    languageView = null;
    locationView.setOnClickListener(null);
    locationView = null;
    homepageView.setOnClickListener(null);
    homepageView = null;
    savePassView.setOnClickListener(null);
    savePassView = null;
    searchEngineView.setOnClickListener(null);
    searchEngineView = null;
    clearHistoryView.setOnClickListener(null);
    clearHistoryView = null;
    clearCachedView.setOnClickListener(null);
    clearCachedView = null;
    clearCookiesView.setOnClickListener(null);
    clearCookiesView = null;
    reportView.setOnClickListener(null);
    reportView = null;
    rateView.setOnClickListener(null);
    rateView = null;
    moreAppView.setOnClickListener(null);
    moreAppView = null;
    shareAppView.setOnClickListener(null);
    shareAppView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
