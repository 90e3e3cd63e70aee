/*
 * Dialog with two choices, close the other tabs or close the current one. Each choice is forwarded
 * to the listener set by the caller, and the layout and width come to the base dialog through
 * overrides.
 */
package com.obralix.videodownloader.ui.navigation;

import android.view.View;

import butterknife.OnClick;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseDialogFragment;

public class CloseTabDialog extends BaseDialogFragment {

    /**
     * Null until setListener is called; both click handlers check it, so taps do nothing until
     * then.
     */
    CloseTabListener listener;

    public static CloseTabDialog newInstance() {
        return new CloseTabDialog();
    }

    @Override
    protected void initViews(View rootView) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_close_tab_navi;
    }

    @Override
    protected int getWidthPercent() {
        return 9;
    }

    @OnClick(R.id.tvCloseOther)
    public void onCloseOther() {
        if (listener != null)
            listener.onOtherClosed();
    }

    @OnClick(R.id.tvCloseCurrent)
    public void onCloseCurrent() {
        if (listener != null) {
            listener.onCurrentClosed();
        }
    }

    public void setListener(CloseTabListener listener) {
        this.listener = listener;
    }

    public interface CloseTabListener {
        void onOtherClosed();
        void onCurrentClosed();
    }
}
