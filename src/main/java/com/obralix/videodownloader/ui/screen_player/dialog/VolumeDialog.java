/*
 * Lets the user set the music stream volume with a seek bar scaled to the stream's own range,
 * showing the level as text and as a mute or normal icon. Seek-bar changes write straight to
 * AudioManager, save the level in PlayerSettings and tell an ActivityVideoPlayer host whether the
 * sound is muted. Hardware volume keys pressed while the dialog has focus are passed through, and
 * the bar is then re-synced to the system level.
 */
package com.obralix.videodownloader.ui.screen_player.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseDialogFragment;
import com.obralix.videodownloader.ui.screen_player.ActivityVideoPlayer;
import com.obralix.videodownloader.ui.screen_player.PlayerSettings;

public class VolumeDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener {
    @BindView(R.id.sk_volume)
    AppCompatSeekBar skVolume;
    @BindView(R.id.ic_volume)
    ImageView icVolume;
    @BindView(R.id.tv_volume)
    TextView tvVolume;
    /**
     * Taken from the host activity in initViews and read again by onKey; it is assigned before the
     * key listener is registered, so it is set before any key event arrives.
     */
    private AudioManager audioManager;

    public static VolumeDialog newInstance() {

        VolumeDialog fragment = new VolumeDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The bar's max equals the stream's max index, so progress maps one to one onto the stream
        // volume: with a max of 15, progress 7 sets volume 7.
        int maxValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        getDialog().setOnKeyListener(this);
        skVolume.setMax(maxValue);
        // The system volume overwrites the saved value first, so the label and the bar always
        // start from the real current level.
        PlayerSettings.getInstance().setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            icVolume.setImageResource(R.drawable.player_vol_mute);
        } else {
            icVolume.setImageResource(R.drawable.player_vol);
        }
        tvVolume.setText(PlayerSettings.getInstance().getVolume() + "");

        // Progress is set before the listener is attached, so opening the dialog does not write
        // the volume back or change the activity's icon.
        skVolume.setProgress(PlayerSettings.getInstance().getVolume());
        skVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Zero means muted, both for this icon and for the activity, and any other level
                // unmutes. This also runs when onKey moves the bar, not only on touch.
                if (progress == 0) {
                    setMuted(true);
                    icVolume.setImageResource(R.drawable.player_vol_mute);
                } else {
                    setMuted(false);
                    icVolume.setImageResource(R.drawable.player_vol);
                }
                tvVolume.setText(progress + "");
                PlayerSettings.getInstance().setVolume(progress);
                // A flags value of 0 changes the volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setMuted(boolean muted) {
        FragmentActivity activity = getActivity();
        // Only an ActivityVideoPlayer host is told; with any other host the mute state is not
        // passed on.
        if (activity instanceof ActivityVideoPlayer)
            ((ActivityVideoPlayer) activity).updateVolumeIcon(muted);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_volume;
    }

    @Override
    protected int getWidthPercent() {
        return 9;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // No key action is checked, so this runs for both press and release events; setProgress
        // calls onProgressChanged only when the level it reads differs from the bar's current
        // progress.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP | event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            skVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        // Returning false leaves the event unconsumed, so the system still handles the key and
        // changes the volume.
        return false;
    }

    @OnClick({R.id.btn_close_volume})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close_volume:
                dismiss();
                break;
        }
    }
}
