package com.norsanor.cache;

import java.io.Serializable;

public class CollectionHolder implements Serializable {

  static final long serialVersionUID = 8165982571757259344L;

  private Class m_colClass;

  private ReferenceHolder[] m_refs;

  /**
   * CTOR
   * 
   * @param colClass the class of the colleciton
   * @param refs the references of the containing persistent pojos
   */
  public CollectionHolder(final Class colClass, final ReferenceHolder[] refs) {
    m_colClass = colClass;
    // The array is stored as passed, not copied, so later changes by the caller show through
    // getReferences.
    m_refs = refs;
  }

  /**
   * @return the class of the collection
   */
  public Class getCollectionClass() {
    return m_colClass;
  }

  /**
   * @return the references
   */
  public ReferenceHolder[] getReferences() {
    return m_refs;
  }
}
