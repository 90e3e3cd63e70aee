/*
 * Compile-time flags parsed from fixed strings: IS_DEBUG is true, while IS_PRO and IS_BETA are
 * false.
 */
package com.obralix.videodownloader;

/**
 * Build configuration flags.
 */

public final class BuildFlags {

  public static final boolean IS_DEBUG = Boolean.parseBoolean("true");
  public static final boolean IS_PRO = Boolean.parseBoolean("false");
  public static final boolean IS_BETA = Boolean.parseBoolean("false");

}
