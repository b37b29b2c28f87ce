/*
 * Describes how one class is cached: which reference kind to use when reading and writing its
 * objects and, optionally, how to clone them. A descriptor with a null class serves as the default
 * template that BaseCacheConfigurationImpl takes references from.
 */
package com.norsanor.cache.impl;

import com.norsanor.cache.conf.ClassDescriptor;
import com.norsanor.cache.conf.CloneMethod;
import com.norsanor.cache.conf.ObjectReference;

/** Implementation of the ClassDescriptor. */
public class ClassDescriptorImpl implements ClassDescriptor
{
  public ClassDescriptorImpl(Class name, ObjectReference readRefType, ObjectReference writeRefType)
  {
    m_className     = name;
    m_readRefType   = readRefType;
    m_writeRefType  = writeRefType;
  }
  
  public ObjectReference getReadReference() { return m_readRefType; }
  public void setReadReference(ObjectReference or) { m_readRefType = or; }
  public ObjectReference getWriteReference() { return m_writeRefType; }
  public void setWriteReference(ObjectReference or) { m_writeRefType = or; }
  public Class getClassName() {return m_className;}
  
  public boolean equals(Object obj) 
  {
    // Compares the held Class directly with the argument, so a descriptor equals the Class object
    // it describes. With no class, it equals only null. hashCode returns the Class's hash, which
    // matches this.
    if (m_className != null)
      return m_className.equals(obj);
    else if (obj == null)
      return true;
    else
      return false;
  }
  public int hashCode()
  {
    if (m_className != null)
      return m_className.hashCode();
    else
      return 0;
  }

  public void setCloneMethod(CloneMethod cloneMethod)
  {
    m_cloneMethod = cloneMethod;
  }
  
  public CloneMethod getCloneMethod()
  {
    return m_cloneMethod;
  }

  private static final long  serialVersionUID = -362846413382177739L;
  
  private CloneMethod	   m_cloneMethod;
  private Class            m_className;
  private ObjectReference  m_readRefType;
  private ObjectReference  m_writeRefType;
}
