/*
 * Holds the debug switch and a lazily created log4j logger for the "IBO.PROVIDER" category;
 * IboProviderManagerImpl checks debugIBO_PROVIDER before each log call.
 */
package com.norsanor.provider.impl.ibo;

import com.norsanor.logging.DBase;
import com.norsanor.logging.LogHelper;

import org.apache.log4j.Logger;

public class D extends DBase {

  public static boolean debugIBO_PROVIDER = false;

  public static String IBO_PROVIDER = "IBO.PROVIDER";


  private static Logger m_logIBO_PROVIDER;


  static {
    LogHelper.registerDebugClass(D.class);
  }

  static public Logger getLogIBO_PROVIDER() {
    if (m_logIBO_PROVIDER == null) {
      m_logIBO_PROVIDER = LogHelper.getLogger(IBO_PROVIDER);
    }
    return m_logIBO_PROVIDER;
  }
}
