/*
 * Keeps a collection reference's element class and an optional key mapping on top of the reference
 * settings.
 */
package com.norsanor.ibo.mapping.impl;

import com.norsanor.ibo.mapping.CollectionMapping;
import com.norsanor.ibo.mapping.Mapping;

public abstract class AbstractCollectionMapping
    extends AbstractReferenceMapping
    implements
    CollectionMapping {
  public Class getElementType() {
    return elementType;
  }

  public void setElementType(Class elementType) {
    this.elementType = elementType;
  }

  /**
   * The successor is the element class, not the field's declared type, so traversal follows the
   * collection's elements.
   */
  public Class getSuccessorClass() {
    return elementType;
  }

  public void setKeyMapping(Mapping mapping) {
    keyMapping = mapping;
  }

  public Mapping getKeyMapping() {
    return keyMapping;
  }

  private String ordering;
  private Class elementType;
  private Mapping keyMapping = null;
}
