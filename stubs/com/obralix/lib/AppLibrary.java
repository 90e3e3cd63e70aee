package com.obralix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stands in for the maker's app library: the exit dialog (exit / stay / feedback) whose answer
 * MainPresenter2 polls through the dialogClosed and exitConfirmed flags.
 */
public class AppLibrary {

    private static boolean dialogClosed;
    private static boolean exitConfirmed;

    public static boolean isDialogClosed() {
        return dialogClosed;
    }

    public static boolean isExitConfirmed() {
        return exitConfirmed;
    }

    public static void setDialogClosed(boolean closed) {
        dialogClosed = closed;
    }

    public static void setExitConfirmed(boolean confirmed) {
        exitConfirmed = confirmed;
    }

    /**
     * Shows the dialog with the given AlertDialog theme (1 is AlertDialog.THEME_TRADITIONAL) and
     * returns true, or returns false when there is no running activity to show it on. Exit sets
     * exitConfirmed; any way of closing the dialog sets dialogClosed.
     */
    public static boolean showExitDialog(final Context context, int theme, final String feedbackEmail, final String appName) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return false;
        }
        dialogClosed = false;
        exitConfirmed = false;
        new AlertDialog.Builder(context, theme)
                .setTitle(appName)
                .setMessage("Do you want to exit " + appName + "?")
                .setPositiveButton("Exit", (dialog, which) -> exitConfirmed = true)
                .setNegativeButton("Stay", null)
                .setNeutralButton("Feedback", (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail));
                    intent.putExtra(Intent.EXTRA_SUBJECT, appName);
                    context.startActivity(Intent.createChooser(intent, "Feedback"));
                })
                .setOnDismissListener(dialog -> dialogClosed = true)
                .show();
        return true;
    }
}
