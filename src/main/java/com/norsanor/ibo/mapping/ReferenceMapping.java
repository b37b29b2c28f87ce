/*
 * A datastore mapping for a relation to other objects that also serves as a query relation. It
 * carries null allowance, cascade delete, an inverse field name and flag, restrictions and an
 * ordering.
 */
package com.norsanor.ibo.mapping;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLRelation;

public interface ReferenceMapping extends DatastoreMapping, IQLRelation
{
  boolean isAllowNull();

  void setAllowNull(boolean allowNull);

  boolean isCascadeDelete();

  void setCascadeDelete(boolean cascadeDelete);

  String getInverseField();

  void setInverseField(String inverseField);

  /**
   * The inverse flag is set separately from the inverse field name.
   */
  void setInverseRelation(boolean isInverse);

  Restriction[] getRestriction();

  void setRestriction(Restriction[] restriction);

  boolean isInverseRelation();

  void setOrdering(String ordering);

  String getOrdering();
}
