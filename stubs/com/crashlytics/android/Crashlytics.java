package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stands in for Crashlytics (crash reporting is not rebuilt): a Fabric kit that reports nothing.
 */
public class Crashlytics extends Kit {
}
