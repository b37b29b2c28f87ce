/*
 * Base for info objects, holding the provider that resolves type names into ClassInfo.
 */
package com.norsanor.dev;

public abstract class AbstractInfo
{
  private ClassInfoProvider  provider;


  public AbstractInfo (ClassInfoProvider provider)
  {
    this.provider = provider;
  }


  protected ClassInfoProvider getProvider ()
  {
    return provider;
  }

}
