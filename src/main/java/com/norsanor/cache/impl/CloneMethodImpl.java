/*
 * Plain holder for how cached objects are cloned: either Java cloning, flagged by a boolean, or a
 * factory class plus the name of its factory method. Nothing here checks the two choices against
 * each other.
 */
package com.norsanor.cache.impl;

import com.norsanor.cache.conf.CloneMethod;

public class CloneMethodImpl implements CloneMethod
{
  private Class  m_factoryClass;
  private String m_factoryMethod;
  private boolean m_javaClone;
	
  public void setFactoryClass(Class factoryClass)
  {
    m_factoryClass = factoryClass;
  }
  
  public Class getFactoryClass()
  {
    return m_factoryClass;
  }

  public void setFactoryMethod(String name)
  {
    m_factoryMethod = name;
  }
  
  public String getFactoryMethod()
  {
    return m_factoryMethod;
  }
  
  public void setJavaClone(boolean javaClone)
  {
    m_javaClone = javaClone;
  }
  
  public boolean isJavaClone()
  {
    return m_javaClone;
  }
}
