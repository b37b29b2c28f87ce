/*
 * Static boolean flags switch debug output for the cache, memory and TCP categories, each paired
 * with its category name string; loading the class registers it with LogHelper.
 */
package com.norsanor.cache;

import com.norsanor.logging.DBase;
import com.norsanor.logging.LogHelper;

public class D extends DBase {

  /**
   * Cache debugging
   */
  public static boolean debugCACHE = false;

  public static String CACHE = "CACHE";

  /**
   * Cache.Memory debugging
   */
  public static boolean debugCACHE_MEMORY = false;

  public static String CACHE_MEMORY = "CACHE.MEMORY";

  /**
   * Cache.TCP debugging
   */
  public static boolean debugCACHE_TCP = false;

  public static String CACHE_TCP = "CACHE.TCP";

  static {
    // Registers D with LogHelper.
    LogHelper.registerDebugClass(D.class);
  }
}
