/*
 * A reference mapping whose successor is the field's declared user type, not an element type.
 */
package com.norsanor.ibo.mapping.impl;

import com.norsanor.ibo.mapping.DirectReferenceMapping;

public class AbstractDirectReferenceMapping
    extends AbstractReferenceMapping
    implements
    DirectReferenceMapping {
  public Class getSuccessorClass() {
    return super.getUserFieldType();
  }
}
