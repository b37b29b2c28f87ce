package com.norsanor.ibo.mapping.impl;

import com.norsanor.ibo.mapping.Restriction;

/**
 * Join restriction "field == static constant", from the JDO extension "staticfield". The value
 * names the constant as "package.Class.FIELD"; it is resolved when the join is built.
 */
public class StaticFieldRestriction implements Restriction {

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
