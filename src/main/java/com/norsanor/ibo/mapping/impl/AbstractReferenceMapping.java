/*
 * Stores the settings of a mapping that refers to other persistent objects: the inverse field name
 * and flag, cascade delete, null allowance, restrictions and ordering. Each is a plain field with
 * a getter and setter. Nothing here validates or links them, and the restriction array is stored
 * and returned as given.
 */
package com.norsanor.ibo.mapping.impl;

import com.norsanor.ibo.mapping.ReferenceMapping;
import com.norsanor.ibo.mapping.Restriction;

public class AbstractReferenceMapping
    extends AbstractDatastoreMapping
    implements ReferenceMapping {
  private String inverseField;
  private boolean inverseRelation;
  private boolean cascadeDelete;
  /**
   * False until set; nothing in this class enforces it.
   */
  private boolean allowNull;
  private Restriction[] restriction;
  private String ordering;

  public boolean isAllowNull() {
	return allowNull;
  }

  /**
   * @param allowNull
   *            The allowNull to set.
   */
  public void setAllowNull(boolean allowNull) {
	this.allowNull = allowNull;
  }

  public boolean isCascadeDelete() {
	return cascadeDelete;
  }

  public void setCascadeDelete(boolean cascadeDelete) {
	this.cascadeDelete = cascadeDelete;
  }

  public String getInverseField() {
	return inverseField;
  }

  public void setInverseField(String inverseField) {
	this.inverseField = inverseField;
  }

  public void setInverseRelation(boolean inverseRelation) {
	this.inverseRelation = inverseRelation;
  }

  public boolean isInverseRelation() {
	return inverseRelation;
  }

  public Restriction[] getRestriction() {
	return restriction;
  }

  public void setRestriction(Restriction[] value) {
	restriction = value;
  }

  public void setOrdering(String ordering) {
	this.ordering = ordering;
  }

  public String getOrdering() {
	return ordering;
  }
}
