/*
 * Holds a restriction that pins one named field to a fixed value, both read as plain strings from
 * the ssibo field and value sub-extensions of the given extension. The constructor requires both,
 * and the getters simply return them.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtension;

public class ConstantRestrictionMetadata implements RestrictionMetadata {

  public static final String RESTRICTION_NAME = "constant";

  public static final String EXT_FIELD = "field";

  public static final String EXT_VALUE = "value";

  // read from the field extension
  private String             field     = null;

  // read from the value extension
  private String             value;

  //-----------------------------------
  // construction
  //-----------------------------------
  public ConstantRestrictionMetadata(
      JDOExtension _src
  ) {
    JDOExtension fieldExt = _src.getExtension("ssibo", EXT_FIELD);
    if (fieldExt != null) {
      field = fieldExt.getValue();
    }

    value = null;
    JDOExtension valueExt = _src.getExtension("ssibo", EXT_VALUE);
    if (valueExt != null) {
      value = valueExt.getValue();
    }

    // A missing sub-extension, or one present without a value, fails construction with an
    // unchecked RuntimeException carrying both values read, for example invalid constant
    // restriction status / null.
    if ((field == null) || (value == null)) {
      throw new RuntimeException("invalid constant restriction " + field + " / " + value);
    }
  }

  //-----------------------------------
  // interface : RestrictionMetadata
  //-----------------------------------
  public String getRestrictionName() {
    return RESTRICTION_NAME;
  }

  //-----------------------------------
  // public
  //-----------------------------------
  public String getField() {
    return field;
  }

  public String getValue() {
    return value;
  }

}
