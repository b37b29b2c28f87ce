/*
 * A named configuration value whose identity is its name alone.
 */
package com.norsanor.cache.impl;

import com.norsanor.cache.conf.ConfProperty;

public class ConfPropertyImpl implements ConfProperty
{
  public ConfPropertyImpl(String name)
  {
    m_name = name;
  }
  
  public ConfPropertyImpl(String name, Object value)
  {
    m_name  = name;
    m_value = value;
  }
  
  public String getName()
  {
    return m_name;
  }

  public void setValue(Object value)
  {
    m_value = value;
  }		
  
  public Object getValue()
  {
    return m_value;
  }
  
  public boolean equals(Object obj) 
  {
    // Equal to another ConfPropertyImpl with the same name, or to a String equal to the name; the
    // value is ignored. A null name makes equals and hashCode throw NullPointerException.
    if (obj instanceof ConfPropertyImpl)
      return m_name.equals(((ConfPropertyImpl) obj).m_name);
    return m_name.equals(obj);
  }
  
  public int hashCode()
  {
    return m_name.hashCode();
  }

  private static final long serialVersionUID = 5056032754734242391L;
  
  private String m_name;
  private Object m_value;
}
