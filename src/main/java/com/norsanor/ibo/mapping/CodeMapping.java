/*
 * A value mapping that stores field values as codes, using a two-way table of registered pairs.
 */
package com.norsanor.ibo.mapping;

public interface CodeMapping extends ValueMapping
{
  void addFieldCode(Object fieldValue, Object code);

  Object getFieldValueFromCode(Object code);

  Object getFieldCodeFromValue(Object fieldValue);
}
