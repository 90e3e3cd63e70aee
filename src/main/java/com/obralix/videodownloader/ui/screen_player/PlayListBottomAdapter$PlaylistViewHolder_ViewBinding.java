/*
 * Fills a playlist row holder's four views from its item layout and clears them again on unbind.
 * All four ids are required, so an item layout that lacks one, or holds a different widget type,
 * throws IllegalStateException at bind time.
 */
package com.obralix.videodownloader.ui.screen_player;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.obralix.videodownloader.pro.R;

public class PlayListBottomAdapter$PlaylistViewHolder_ViewBinding implements Unbinder {
  private PlayListBottomAdapter.PlaylistViewHolder target;

  public PlayListBottomAdapter$PlaylistViewHolder_ViewBinding(PlayListBottomAdapter.PlaylistViewHolder target,
      View source) {
    this.target = target;

    target.ivThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_video_thumbnail, "field 'ivThumbnail'", RoundedImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_video_name, "field 'tvTitle'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
    target.playingStatus = Utils.findRequiredViewAsType(source, R.id.playing_status, "field 'playingStatus'", ImageView.class);
  }

  @Override
  public void unbind() {
    PlayListBottomAdapter.PlaylistViewHolder target = this.target;
    // A second unbind throws because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivThumbnail = null;
    target.tvTitle = null;
    target.tvDuration = null;
    target.playingStatus = null;
  }
}
