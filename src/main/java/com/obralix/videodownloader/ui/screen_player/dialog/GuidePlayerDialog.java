/*
 * Displays a full-screen guide dialog and records in PlayerPreferences that the guide has been
 * opened. This happens both when its dismiss button is pressed and when the dialog is closed in
 * any other way.
 */
package com.obralix.videodownloader.ui.screen_player.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import butterknife.OnClick;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseDialogFragment;
import com.obralix.videodownloader.ui.screen_player.preferences.PlayerPreferences;

public class GuidePlayerDialog extends BaseDialogFragment {
    public static GuidePlayerDialog newInstance() {

        GuidePlayerDialog fragment = new GuidePlayerDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_guide;
    }

    @Override
    public boolean usePercentWidth() {
        return false;
    }

    @Override
    protected int getWidthPercent() {
        return 9;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle runs in onCreate, before the dialog itself is created, so the full-screen theme
        // applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_full_theme);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs however the dialog closes, such as a back press or a touch outside it, so the
        // guide is marked as opened even without the button.
        super.onDismiss(dialog);
        PlayerPreferences.getInstance().markGuideOpened();
    }

    @OnClick({R.id.btn_dismiss})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dismiss:
                // The button path marks the guide here and again in onDismiss; both write the same
                // true value, so the stored flag ends up the same.
                PlayerPreferences.getInstance().markGuideOpened();
                dismiss();
                break;
        }
    }
}
