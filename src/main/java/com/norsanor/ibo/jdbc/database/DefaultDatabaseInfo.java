/*
 * Fallback database description with fixed vendor and version strings, the default result set
 * helper, and the inherited join behaviour.
 */
package com.norsanor.ibo.jdbc.database;

public class DefaultDatabaseInfo extends AbstractDatabaseInfo
{
  protected Class getResultSetInfoClass()
  {
    return DefaultResultSetInfo.class;
  }

  public String getVendorInfo()
  {
    return "Default DatabaseInfo";
  }

  public String getVersion()
  {
    return "1.0";
  }
}
