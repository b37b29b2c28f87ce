package com.norsanor.cache;

import java.io.Serializable;

/**
 * Points to a persistent object by its class and id instead of holding the object, so it can be
 * serialized. Neither value is checked, and both may be null.
 */
public class ReferenceHolder implements Serializable {

  static final long serialVersionUID = -8819591144008842665L;

  private Class m_pcClass;

  private Object m_oid;

  /**
   * CTOR
   * 
   * @param pcClass the class of the persistent pojo
   * @param oid the id of the persistent pojo
   */
  public ReferenceHolder(final Class pcClass, final Object oid) {
    m_pcClass = pcClass;
    m_oid = oid;
  }

  /**
   * @return the class of the persistent pojo
   */
  public Class getPCClass() {
    return m_pcClass;
  }

  /**
   * @return the id of the persistent pojo
   */
  public Object getObjectId() {
    return m_oid;
  }
}
