package com.obralix.lib;

import android.content.Context;

/**
 * Stands in for the maker's app library, a promotion service like the ad network, which is not
 * rebuilt here: its exit dialog is a promotion that never loads, so showExitDialog shows nothing
 * and answers false, and the app takes its own exit path. The dialogClosed and exitConfirmed flags
 * MainPresenterImpl polls are kept as plain fields.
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

    /** Shows nothing and answers false, as a promotion that did not load. */
    public static boolean showExitDialog(Context context, int theme, String feedbackEmail, String appName) {
        return false;
    }
}
