/*
 * Holds one reference kind, as an int constant from ObjectReference, plus optional named
 * properties, and converts between the constants and their names.
 */
package com.norsanor.cache.impl;

import com.norsanor.cache.CacheException;
import com.norsanor.cache.conf.ConfProperty;
import com.norsanor.cache.conf.ObjectReference;

import java.util.HashMap;
import java.util.Map;

/** Implementation of the ObjectReference. */
public class ObjectReferenceImpl implements ObjectReference
{
  public ObjectReferenceImpl() {}
  public ObjectReferenceImpl(int refType)
  {
    m_refType = refType;
  }
  
  public int getReferenceType() { return m_refType; }
  public void setReferenceType(int type) { m_refType = type; }

  
  /**
   * Matching is exact and case-sensitive: "soft" gives TYPE_SOFT, but "Soft" throws
   * CacheException. A null name throws NullPointerException.
   */
  public int translateType(String typeName) throws CacheException
  {
    if (typeName.equals("hard"))  return TYPE_HARD;
    if (typeName.equals("soft"))  return TYPE_SOFT;
    if (typeName.equals("weak"))  return TYPE_WEAK;
    if (typeName.equals("never")) return TYPE_NEVER;
    throw new CacheException("10xxx", "Type unknown");
  }
    
  /**
   * Inverse of the method above, so translateType(translateType("weak")) returns "weak". Any other
   * int throws CacheException.
   */
  public String translateType(int type) throws CacheException
  {
    switch (type)
    {
      case TYPE_HARD: return "hard";
      case TYPE_SOFT: return "soft";
      case TYPE_WEAK: return "weak";
      case TYPE_NEVER: return "never";
      default:             throw new CacheException("10xxx", "Type unknown");
    }
  }
  
  public void addProperty(ConfProperty p) 
  {
    // The map is created on the first add. getProperty therefore returns null both when no
    // property was ever added and when the name is absent.
    if (m_properties == null)
      m_properties = new HashMap();
    
    m_properties.put(p.getName(), p);
  }
  
  public ConfProperty getProperty(String name) 
  {
    return (m_properties == null) ? null : (ConfProperty)m_properties.get(name);
  }
  
  private static final long serialVersionUID = 9024796714806471254L;
  
  private static final int DEFAULT_REF_TYPE = TYPE_HARD;
  
  private int m_refType = DEFAULT_REF_TYPE;
  private Map m_properties;
}
