/*
 * A mapping for a collection of aggregated values, with element mappings, an element type and an
 * ordering.
 */
package com.norsanor.ibo.mapping;

import java.util.List;

public interface AggregatedCollectionMapping extends Mapping
{
  List getElementMappings();

  void setElementType(Class elementType);

  Class getElementType();

  String getOrdering();

  void setOrdering(String ordering);
}
