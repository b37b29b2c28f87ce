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
  static Class dClass;

  // Registers this class with the logging framework on load
  static
  {
    D.debugIBO_SCHEMAGEN = false;

    // The class is resolved by name once and cached in dClass.
    LogHelper.registerDebugClass(((D.dClass == null) ? (D.dClass = D.classForName("com.norsanor.ibo.schemagen.D")) : D.dClass));
  }

  /**
   * This turns the checked exception into an error so it can be used inside a static initializer.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
