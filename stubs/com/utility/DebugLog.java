package com.utility;

import android.util.Log;

/**
 * Stands in for the maker's com.utility DebugLog: error logging through android.util.Log that
 * the DEBUG switch turns off.
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static boolean DEBUG = true;

    public static void loge(Throwable throwable) {
        if (DEBUG) {
            Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
        }
    }

    public static void loge(String message) {
        if (DEBUG) {
            Log.e(TAG, String.valueOf(message));
        }
    }
}
