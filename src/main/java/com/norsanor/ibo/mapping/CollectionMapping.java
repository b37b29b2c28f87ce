/*
 * A reference mapping for collections, with an element type and a separate key mapping.
 */
package com.norsanor.ibo.mapping;

public interface CollectionMapping extends ReferenceMapping
{
  Class getElementType();

  void setElementType(Class elementType);

  void setKeyMapping(Mapping keyMapping);

  Mapping getKeyMapping();
}
