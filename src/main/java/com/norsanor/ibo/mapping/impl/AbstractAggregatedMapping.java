/*
 * Holds the settings of a mapping that aggregates the attributes of one element: a mutable list of
 * attribute mappings and the element class.
 */
package com.norsanor.ibo.mapping.impl;

import com.norsanor.ibo.mapping.AggregatedMapping;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAggregatedMapping
    extends AbstractDatastoreMapping
    implements
    AggregatedMapping {
  /**
   * Returns the live list itself, so callers fill it in place.
   */
  public List getAttributeMappings() {
    return attributeMappings;
  }

  public void setElementType(Class value) {
    elementType = value;
  }

  public Class getElementType() {
    return elementType;
  }

  private List attributeMappings = new ArrayList();
  private Class elementType;
}
