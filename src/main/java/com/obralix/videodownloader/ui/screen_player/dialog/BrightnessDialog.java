/*
 * Shows a seek bar from 0 to 100 that sets the host activity's window brightness, while the player
 * stays visible behind an undimmed dialog. The starting value is read from PlayerSettings when the
 * views are set up. Each seek-bar change writes the window attribute, saves the value back to
 * PlayerSettings and updates the label. The close button only dismisses the dialog.
 */
package com.obralix.videodownloader.ui.screen_player.dialog;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseDialogFragment;
import com.obralix.videodownloader.ui.screen_player.PlayerSettings;

public class BrightnessDialog extends BaseDialogFragment {
    @BindView(R.id.sk_brightness)
    AppCompatSeekBar skBrightness;
    @BindView(R.id.tv_brightness)
    TextView tvBrightnessValue;

    /**
     * Attributes of the host activity's window, captured in initViews and changed on every
     * seek-bar move; the local of the same name in onStart refers to the dialog's own window
     * instead.
     */
    WindowManager.LayoutParams windowParams;

    public static BrightnessDialog newInstance() {

        BrightnessDialog fragment = new BrightnessDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        //remove Dim
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // A dim amount of zero with the dim flag set leaves a dim layer that is fully transparent,
        // so the video behind the dialog is not darkened.
        windowParams.dimAmount = 0;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    protected void initViews(View view) {
        windowParams = getActivity().getWindow().getAttributes();
        skBrightness.setMax(100);
        // The progress is set before the listener below is attached, so this starting value is not
        // written back to the window or to PlayerSettings.
        skBrightness.setProgress(PlayerSettings.getInstance().getBrightness());
        tvBrightnessValue.setText(PlayerSettings.getInstance().getBrightness() + "");
        skBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Zero is raised to 1, so the lowest brightness written is 1 / 100f = 0.01f; the
                // bar itself can still sit at 0 while the label and the stored setting show 1.
                // Progress 40, for example, gives a screenBrightness of 0.4f.
                if (progress == 0) {
                    progress = 1;
                }
                windowParams.screenBrightness = progress / 100f;
                // Changes to the attributes take effect only once they are handed back to the
                // window through setAttributes.
                getActivity().getWindow().setAttributes(windowParams);
                PlayerSettings.getInstance().setBrightness(progress);
                tvBrightnessValue.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_brightness;
    }

    @Override
    protected int getWidthPercent() {
        return 9;
    }

    @OnClick({R.id.btn_close_brightness})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close_brightness:
                dismiss();
                break;
        }
    }
}
