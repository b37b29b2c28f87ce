package com.norsanor.ibo.schemagen;

import com.norsanor.logging.DBase;
import com.norsanor.logging.LogHelper;

/**
 * Debug switch for "IBO.SCHEMAGEN", off by default.
 */
public class D extends DBase
{
  public static boolean debugIBO_SCHEMAGEN;
  public static final String IBO_SCHEMAGEN = "IBO.SCHEMAGEN";

  // Registers this class with the logging framework on load
  static
  {
    D.debugIBO_SCHEMAGEN = false;

    LogHelper.registerDebugClass(D.class);
  }
}
