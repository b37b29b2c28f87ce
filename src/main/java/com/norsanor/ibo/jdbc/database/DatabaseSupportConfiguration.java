/*
 * Serializable holder of three database support settings: a class name, a rules string and a
 * native connection provider name. The shown code passes it to the init of database and result set
 * info. It has plain accessors, and every field starts null.
 */
package com.norsanor.ibo.jdbc.database;

import java.io.Serializable;

public class DatabaseSupportConfiguration implements Serializable
{
  private static final long serialVersionUID = -8862944694757335193L;

  private String className;
  private String rules;
  private String nativeConnectionProviderName;

  public String getClassName()
  {
    return className;
  }

  public void setClassName(String className)
  {
    this.className = className;
  }

  public String getRules()
  {
    return rules;
  }

  public void setRules(String rules)
  {
    this.rules = rules;
  }

  public String getNativeConnectionProviderName()
  {
    return nativeConnectionProviderName;
  }

  public void setNativeConnectionProviderName(String nativeConnectionProviderName)
  {
    this.nativeConnectionProviderName = nativeConnectionProviderName;
  }
}
