package io.fabric.sdk.android;

/**
 * Stands in for Fabric's Kit (crash reporting is not rebuilt): a service Fabric is started with.
 */
public abstract class Kit {
}
