package com.blankj.utilcode.util;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stands in for AndroidUtilCode's CrashUtils (only an AndroidX build is served): an uncaught
 * exception handler that hands the crash to the listener, then to the handler it replaced.
 */
public final class CrashUtils {

    public static void init(final OnCrashListener onCrashListener) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            StringWriter stackTrace = new StringWriter();
            e.printStackTrace(new PrintWriter(stackTrace));
            String crashInfo = "Time Of Crash: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())
                    + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                    + "\nAndroid: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"
                    + "\nThread: " + thread.getName()
                    + "\n" + stackTrace;
            if (onCrashListener != null) {
                onCrashListener.onCrash(crashInfo, e);
            }
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    public interface OnCrashListener {

        void onCrash(String crashInfo, Throwable e);
    }
}
