/*
 * Sends error-level logcat entries under a fixed tag or a caller's tag; the long variants split
 * text into several consecutive entries.
 */
package com.obralix.videodownloader.util;

import android.util.Log;

public class LogUtils {

    private static String TAG= "DownloadAllVideo";

    public static void logError(String message) {
        // A null message is written as the text null.
        if (message == null) Log.e(TAG, "null");
        else Log.e(TAG, message);
    }

    public static void logErrorWithTag(String tag, String message) {
        Log.e(tag, message);
    }

    // Logs long messages in chunks to stay below the logcat line limit
    public static void logLongError(String message) {
        // Text over 1024 characters is cut into 1023-character pieces by recursion, so a
        // 2500-character message logs 1023, 1023, then 454 characters.
        if (message.length() > 1024) {
            Log.e(TAG, message.substring(0, 1023));
            logLongError(message.substring(1023));
        } else {
            Log.e(TAG, message);
        }
    }

    public static void logLongErrorWithTag(String tag, String message) {
        if (message.length() > 1024) {
            Log.e(tag, message.substring(0, 1023));
            logLongErrorWithTag(tag, message.substring(1023));
        } else {
            Log.e(tag, message);
        }
    }

}
