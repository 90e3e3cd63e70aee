/*
 * Marker view type for the player screen; adds nothing to BaseView.
 */
package com.obralix.videodownloader.ui.screen_player;

import com.obralix.videodownloader.ui.base.BaseView;

public interface PlayerView extends BaseView {
}
