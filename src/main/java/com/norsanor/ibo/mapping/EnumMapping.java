/*
 * A value mapping that converts between enumeration objects and their stored keys, set up by
 * factory or class name.
 */
package com.norsanor.ibo.mapping;

public interface EnumMapping extends ValueMapping
{
  void setEnumFactoryName(String enumFactory);

  void setEnumClassName(String enumClassName);

  Object getEnumKey(Object enumValue);

  Object getEnum(Object enumKey);
}
