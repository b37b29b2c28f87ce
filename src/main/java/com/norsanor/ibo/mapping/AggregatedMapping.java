/*
 * A mapping of one aggregated value, described by attribute mappings and an element type.
 */
package com.norsanor.ibo.mapping;

import java.util.List;

public interface AggregatedMapping extends Mapping
{
  List getAttributeMappings();

  void setElementType(Class elementType);

  Class getElementType();
}
