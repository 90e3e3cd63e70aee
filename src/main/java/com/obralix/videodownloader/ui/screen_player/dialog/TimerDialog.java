/*
 * Offers a set of timer choices, reports the chosen one to the host activity through
 * OnTimerSelectedListener, then dismisses itself. The host must implement that listener or
 * attaching fails. If the host also implements DialogInterface.OnDismissListener, every dismissal
 * is forwarded to it. The close button reports -100, the off button -1, the fixed choices 15, 30,
 * 45 and 60, and the last button 1111.
 */
package com.obralix.videodownloader.ui.screen_player.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import butterknife.OnClick;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseDialogFragment;

public class TimerDialog extends BaseDialogFragment {
    /**
     * The host activity, cast in onAttach, which runs before any click can arrive.
     */
    private OnTimerSelectedListener listener;

    public static TimerDialog newInstance() {
        TimerDialog fragment = new TimerDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // Forwarding lets the host react to the dialog closing, whichever button or gesture closed
        // it; a host without the interface is skipped.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener gets a ClassCastException that names it, so
        // the mismatch shows when the dialog attaches instead of on the first click.
        try {
            listener = (OnTimerSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnTimerSelectedListener");
        }
    }

    @Override
    protected void initViews(View view) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_timer;
    }

    @Override
    protected int getWidthPercent() {
        return 9;
    }

    @OnClick({R.id.btn_close, R.id.timer_off, R.id.timer_15, R.id.timer_30, R.id.timer_45,
            R.id.timer_60, R.id.timer_ends})
    public void onClick(View v) {
        // Each button reports its value before dismiss() is called, so the listener always runs first.
        switch (v.getId()) {
            case R.id.btn_close:
                listener.onTimerSelected(-100);
                dismiss();
                break;
            case R.id.timer_off:
                listener.onTimerSelected(-1);
                dismiss();
                break;
            case R.id.timer_15:
                listener.onTimerSelected(15);
                dismiss();
                break;
            case R.id.timer_30:
                listener.onTimerSelected(30);
                dismiss();
                break;
            case R.id.timer_45:
                listener.onTimerSelected(45);
                dismiss();
                break;
            case R.id.timer_60:
                listener.onTimerSelected(60);
                dismiss();
                break;
            case R.id.timer_ends:
                listener.onTimerSelected(1111);
                dismiss();
                break;
        }
    }

    /**
     * Callback the host implements; time carries one of the values chosen in onClick, passed on
     * unchanged.
     */
    public interface OnTimerSelectedListener {
        void onTimerSelected(int time);
    }
}
