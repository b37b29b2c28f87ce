package com.norsanor.ibo.mapping.impl;

import com.norsanor.ibo.mapping.Restriction;

/**
 * Join restriction "field == literal", from the JDO extension "constant". The value is kept as
 * the literal text of the metadata.
 */
public class ConstantRestriction implements Restriction {

  public String getField() {
    return field;
  }

  public void setField(String field) {
    this.field = field;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String toString() {
    return field + "==" + value;
  }

  private String field;
  private String value;
}
