/*
 * Presenter for the main screen: it handles the back key and asks for storage permissions. On
 * back, it may show a library exit dialog, show exit ads or finish the activity at once. After the
 * library dialog is shown, finishCheckRunnable is re-posted on the presenter's Handler every 100
 * ms until the dialog reports closed. Then it finishes the activity if exit was confirmed and
 * resets both library flags. detachView also clears the TaskTracker.
 */
package com.obralix.videodownloader.ui.main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.obralix.lib.AppLibrary;
import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.ui.base.BasePresenter;
import com.obralix.videodownloader.util.PermissionHelper;
import com.utility.R;

import common.async.tasks.TaskTracker;

public class MainPresenterImpl<V extends MainView> extends BasePresenter<V> implements MainPresenter<V> {

    private final TaskTracker taskTracker = new TaskTracker();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter, so
     * every check of finishCheckRunnable runs on that thread.
     */
    private final Handler handler = new Handler();

    MainPresenterImpl(Context context) {
        super(context);
    }

    // Polls until the exit dialog is closed, then finishes the activity if the exit was confirmed
    private Runnable finishCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppLibrary.isDialogClosed()) {
                // Removing callbacks also drops any extra queued copy of the check, for example if
                // scheduleFinishCheck ran twice.
                handler.removeCallbacks(finishCheckRunnable);
                if (AppLibrary.isExitConfirmed()) {
                    ((Activity) context).finish();
                }
                // Both flags are reset whatever the outcome, so the poll after the next dialog
                // does not see this dialog's result.
                AppLibrary.setExitConfirmed(false);
                AppLibrary.setDialogClosed(false);
            } else {
                // The dialog is still open, so the check runs again in 100 ms and keeps looping
                // until the library reports it closed.
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    public void detachView() {
        super.detachView();
        taskTracker.clear();
    }

    @Override
    public void loadAllData() {
    }

    @Override
    public void handleBackPress() {
        // A true result from showExitDialog starts the 100 ms poll. A false result falls through
        // to the data store flag, which picks exit ads (skipped while no view is attached) or
        // finishing at once.
        if (AppLibrary.showExitDialog(context, 1, "feedback@mail.example", context.getString(R.string.app_name))) {
            scheduleFinishCheck();
        } else if (DataManager.getInstance().getDataStore().isShowExitDialog()) {
            if (getView() != null)
                getView().showExitAds();
        } else {
            ((Activity) context).finish();
        }
    }

    @Override
    public void requestStoragePermissions() {
        PermissionHelper.requestStoragePermissions(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied() {

            }
        }, getPermissions(), getErrorReporter());
    }

    private void scheduleFinishCheck() {
        handler.postDelayed(finishCheckRunnable, 100);
    }
}
