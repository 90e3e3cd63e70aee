/*
 * Presenter operations the player screen calls: playback start, whether resume is on, and saving a
 * video record.
 */
package com.obralix.videodownloader.ui.screen_player;

import com.obralix.videodownloader.data.models.DownloadRecord;
import com.obralix.videodownloader.ui.base.Presenter;

public interface PlayerContract<V extends PlayerView> extends Presenter<V> {
    void onPlaybackStarted();

    boolean isResumeEnabled();

    void saveVideo(DownloadRecord video);
}
