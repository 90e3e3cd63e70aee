package com.obralix.videodownloader.ui.screen_player;

import android.content.Context;

import com.obralix.videodownloader.data.models.DownloadRecord;
import com.obralix.videodownloader.ui.base.BasePresenter;

/**
 * Answers the resume question for playVideo and keeps each video's position in the VIDEO table.
 */
public class PlayerPresenter<V extends PlayerView> extends BasePresenter<V> implements PlayerContract<V> {
    public PlayerPresenter(Context context) {
        super(context);
    }

    @Override
    public void onPlaybackStarted() {

    }

    @Override
    public boolean isResumeEnabled() {
        return true;
    }

    @Override
    public void saveVideo(DownloadRecord video) {
        getDataManager().getRepository().saveVideo(video);
    }
}
