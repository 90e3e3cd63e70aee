/*
 * Turns a millisecond duration into short text with hours, minutes and seconds, picking the
 * coarsest unit range that applies.
 */
package com.obralix.videodownloader.util;

import android.annotation.SuppressLint;

import java.util.concurrent.TimeUnit;

public class TimeFormatter {

    @SuppressLint("DefaultLocale")
    public static String formatDuration(long millis) {
        //example 1 : between hour and minutes
        if (millis > 1 * 60 * 60 * 1000)//60 minutes
        {
            // Example: 3725000 ms gives 1 hour with 125000 ms left, then 2 minutes with 5000 ms
            // left, then 5 seconds, so "01 h,02 min, 05 sec".
            long hours = TimeUnit.MILLISECONDS.toHours(millis);
            long minutesMillis = millis - hours * 60 * 60 * 1000;
            long minutes = TimeUnit.MILLISECONDS.toMinutes(minutesMillis);
            long secondsMillis = minutesMillis - minutes * 60 * 1000;
            long seconds = TimeUnit.MILLISECONDS.toSeconds(secondsMillis);
            return String.format("%02d h,%02d min, %02d sec", hours, minutes, seconds);
        }
        //example 2 : between minutes and seconds
        else if (millis > 1 * 60 * 1000 && millis < 60 * 60 * 1000) {
            // Example: 125000 ms gives 2 minutes and 125 minus 120 = 5 seconds, so "02 min, 05
            // sec".
            return String.format("%02d min, %02d sec",
                    TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
            );
        }
        //example 3 : seconds only
        else{
            // Example: 45000 ms gives "45 sec".
            return String.format("%02d sec", TimeUnit.MILLISECONDS.toSeconds(millis));
        }
    }
}
