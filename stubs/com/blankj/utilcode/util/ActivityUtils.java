package com.blankj.utilcode.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Stands in for AndroidUtilCode's ActivityUtils (only an AndroidX build is served).
 */
public final class ActivityUtils {

    public static void finishAllActivities() {
        for (Activity activity : new ArrayList<>(Utils.getActivityList())) {
            activity.finish();
        }
    }
}
