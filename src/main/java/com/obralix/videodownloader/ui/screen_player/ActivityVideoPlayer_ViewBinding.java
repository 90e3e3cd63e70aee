/*
 * Wires the player screen's layout to ActivityVideoPlayer: it looks up views in source, stores
 * thirteen of them in the activity's fields, and routes each bound button's clicks to the single
 * target.onClick(View), which must tell the buttons apart by view. Up to fifteen clickable views
 * are also held here so that unbind can detach their listeners. Views fetched with
 * findRequiredView must exist in the layout or construction throws. Views fetched with plain
 * findViewById may be absent and are then skipped. unbind must be called exactly once, and it
 * returns the activity's fields to null.
 */
package com.obralix.videodownloader.ui.screen_player;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.videodownloader.pro.R;

public class ActivityVideoPlayer_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is how a second unbind call is detected.
   */
  private ActivityVideoPlayer target;

  /**
   * Each view* field keeps a clicked view so unbind can remove its listener; the optional ones
   * stay null when the layout lacks them.
   */
  private View viewBtnMore;

  private View viewBtnResize;

  private View viewBtnVolume;

  private View viewBtnRepeat;

  private View viewBtnGuide;

  private View viewTimerCount;

  private View viewBtnDownloadApp;

  private View viewBtnPlaylist;

  private View viewVideoFinish;

  private View viewVideoPlay;

  private View viewBtnGoPopup;

  private View viewBtnPlayAudio;

  private View viewBtnBrightness;

  private View viewBtnTimer;

  private View viewBtnEqualizer;

  /**
   * Needs source to already hold the inflated layout; a required id that is missing or of the
   * wrong widget class makes Utils throw IllegalStateException naming the field, and no later
   * views are bound.
   */
  public ActivityVideoPlayer_ViewBinding(final ActivityVideoPlayer target, View source) {
    this.target = target;

    View view;
    // btn_more is optional: when findViewById returns null, castView passes the null through, so
    // target.btnMore is null and no listener or view field is set.
    view = source.findViewById(R.id.btn_more);
    target.btnMore = Utils.castView(view, R.id.btn_more, "field 'btnMore'", ImageView.class);
    if (view != null) {
      viewBtnMore = view;
      // DebouncingOnClickListener lets one click through and ignores further clicks until the next
      // frame; its on/off flag is shared by every such listener, so quick taps on two different
      // buttons also yield only one onClick.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    // From here on the ids are required, so findRequiredView never returns null and the listener
    // is set without a null check.
    view = Utils.findRequiredView(source, R.id.btn_resize, "field 'btnResize'");
    target.btnResize = Utils.castView(view, R.id.btn_resize, "field 'btnResize'", ImageView.class);
    viewBtnResize = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_volume, "field 'btnVolume'");
    target.btnVolume = Utils.castView(view, R.id.btn_volume, "field 'btnVolume'", ImageView.class);
    viewBtnVolume = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // containerView, viewMore, btnStartOver, the scale label, the ad frame and the snackbar are
    // bound as fields only and get no click listener.
    target.containerView = Utils.findRequiredView(source, R.id.container_area, "field 'containerView'");
    view = Utils.findRequiredView(source, R.id.btn_repeat, "field 'btnRepeat'");
    target.btnRepeat = Utils.castView(view, R.id.btn_repeat, "field 'btnRepeat'", ImageView.class);
    viewBtnRepeat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.viewMore = Utils.findRequiredView(source, R.id.view_more, "field 'viewMore'");
    view = Utils.findRequiredView(source, R.id.btn_guide, "field 'btnGuide'");
    // btnGuide and btnDownloadApp are plain View fields, so the found view is assigned without
    // castView.
    target.btnGuide = view;
    viewBtnGuide = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.btnStartOver = Utils.findRequiredView(source, R.id.btn_start_over, "field 'btnStartOver'");
    view = Utils.findRequiredView(source, R.id.timer_count, "field 'tvTimerCount'");
    target.tvTimerCount = Utils.castView(view, R.id.timer_count, "field 'tvTimerCount'", TextView.class);
    viewTimerCount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvScaleType = Utils.findRequiredViewAsType(source, R.id.tv_scale_type, "field 'tvScaleType'", TextView.class);
    target.frameAds = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'frameAds'", FrameLayout.class);
    target.snackbarContinuePlaying = Utils.findRequiredView(source, R.id.snackbar, "field 'snackbarContinuePlaying'");
    view = Utils.findRequiredView(source, R.id.btn_download_app, "field 'btnDownloadApp'");
    target.btnDownloadApp = view;
    viewBtnDownloadApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The remaining seven buttons are optional and have no target field; they are looked up only
    // to forward clicks, so a layout without them still binds.
    view = source.findViewById(R.id.btn_playlist);
    if (view != null) {
      viewBtnPlaylist = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.app_video_finish);
    if (view != null) {
      viewVideoFinish = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.app_video_play);
    if (view != null) {
      viewVideoPlay = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_go_popup);
    if (view != null) {
      viewBtnGoPopup = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_play_audio);
    if (view != null) {
      viewBtnPlayAudio = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_brightess);
    if (view != null) {
      viewBtnBrightness = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_timer);
    if (view != null) {
      viewBtnTimer = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_equalizer);
    if (view != null) {
      viewBtnEqualizer = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
  }

  /**
   * Clears this.target first so a repeated call throws instead of running twice; then drops the
   * activity's view references and detaches every listener the constructor set.
   */
  @Override
  public void unbind() {
    ActivityVideoPlayer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnMore = null;
    target.btnResize = null;
    target.btnVolume = null;
    target.containerView = null;
    target.btnRepeat = null;
    target.viewMore = null;
    target.btnGuide = null;
    target.btnStartOver = null;
    target.tvTimerCount = null;
    target.tvScaleType = null;
    target.frameAds = null;
    target.snackbarContinuePlaying = null;
    target.btnDownloadApp = null;

    if (viewBtnMore != null) {
      viewBtnMore.setOnClickListener(null);
      viewBtnMore = null;
    }
    // Required views are non-null after construction, so their listeners are cleared without
    // checks; the optional ones are checked because their fields stay null when absent.
    viewBtnResize.setOnClickListener(null);
    viewBtnResize = null;
    viewBtnVolume.setOnClickListener(null);
    viewBtnVolume = null;
    viewBtnRepeat.setOnClickListener(null);
    viewBtnRepeat = null;
    viewBtnGuide.setOnClickListener(null);
    viewBtnGuide = null;
    viewTimerCount.setOnClickListener(null);
    viewTimerCount = null;
    viewBtnDownloadApp.setOnClickListener(null);
    viewBtnDownloadApp = null;
    if (viewBtnPlaylist != null) {
      viewBtnPlaylist.setOnClickListener(null);
      viewBtnPlaylist = null;
    }
    if (viewVideoFinish != null) {
      viewVideoFinish.setOnClickListener(null);
      viewVideoFinish = null;
    }
    if (viewVideoPlay != null) {
      viewVideoPlay.setOnClickListener(null);
      viewVideoPlay = null;
    }
    if (viewBtnGoPopup != null) {
      viewBtnGoPopup.setOnClickListener(null);
      viewBtnGoPopup = null;
    }
    if (viewBtnPlayAudio != null) {
      viewBtnPlayAudio.setOnClickListener(null);
      viewBtnPlayAudio = null;
    }
    if (viewBtnBrightness != null) {
      viewBtnBrightness.setOnClickListener(null);
      viewBtnBrightness = null;
    }
    if (viewBtnTimer != null) {
      viewBtnTimer.setOnClickListener(null);
      viewBtnTimer = null;
    }
    if (viewBtnEqualizer != null) {
      viewBtnEqualizer.setOnClickListener(null);
      viewBtnEqualizer = null;
    }
  }
}
