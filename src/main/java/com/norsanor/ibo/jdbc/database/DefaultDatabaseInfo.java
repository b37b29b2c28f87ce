package com.norsanor.ibo.jdbc.database;

public class DefaultDatabaseInfo extends AbstractDatabaseInfo
{
  /**
   * Loaded on the first call and reused after that.
   */
  static Class defaultResultSetInfoClass;

  protected Class getResultSetInfoClass()
  {
    if (defaultResultSetInfoClass == null)
    {
      defaultResultSetInfoClass = loadClass("com.norsanor.ibo.jdbc.database.DefaultResultSetInfo");
    }
    return defaultResultSetInfoClass;
  }

  public String getVendorInfo()
  {
    return "Default DatabaseInfo";
  }

  public String getVersion()
  {
    return "1.0";
  }

  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // A missing class surfaces as an Error instead of a checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
