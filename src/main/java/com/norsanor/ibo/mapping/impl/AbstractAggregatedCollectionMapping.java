/*
 * Holds the settings of a mapping whose field aggregates a collection: a mutable list of element
 * mappings, the element class and an ordering string, all stored as given with no checks.
 */
package com.norsanor.ibo.mapping.impl;

import com.norsanor.ibo.mapping.AggregatedCollectionMapping;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAggregatedCollectionMapping
    extends AbstractDatastoreMapping
    implements AggregatedCollectionMapping {
  /**
   * Returns the live list, not a copy, so callers add element mappings through it; it starts empty
   * and the field is never reassigned.
   */
  public List getElementMappings() {
    return elementMappings;
  }

  public void setElementType(Class value) {
    elementType = value;
  }

  public Class getElementType() {
    return elementType;
  }

  public String getOrdering() {
    return ordering;
  }

  public void setOrdering(String ordering) {
    this.ordering = ordering;
  }

  private List elementMappings = new ArrayList();
  private Class elementType;
  private String ordering;
}
