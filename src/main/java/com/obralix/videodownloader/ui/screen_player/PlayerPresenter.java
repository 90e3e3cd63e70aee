package com.obralix.videodownloader.ui.screen_player;

import android.content.Context;

import com.obralix.videodownloader.data.models.DownloadRecord;
import com.obralix.videodownloader.ui.base.BasePresenter;

/**
 * Implements the contract with empty methods. isPlaylistVisible always returns false.
 */
public class PlayerPresenter<V extends PlayerView> extends BasePresenter<V> implements PlayerContract<V> {
    public PlayerPresenter(Context context) {
        super(context);
    }

    @Override
    public void onPlaybackStarted() {

    }

    @Override
    public boolean isPlaylistVisible() {
        return false;
    }

    @Override
    public void showVideo(DownloadRecord video) {

    }
}
