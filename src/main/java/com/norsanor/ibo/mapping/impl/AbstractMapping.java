package com.norsanor.ibo.mapping.impl;

import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.metadata.jdo.VendorExtension;

import java.io.Serializable;

import javax.jdo.JDOException;

/**
 * Shared mapping state. Equality and hashing use the field number plus the container class.
 */
public abstract class AbstractMapping implements Cloneable, Mapping, Serializable {
  /**
   * 1 marks a transactional field; see isTransactional and TransactionalMapping.
   */
  private int persistenceModifier = 0;
  private String fieldName;
  private Class classFieldType;
  private Class userFieldType;
  private boolean primaryKey;
  private boolean hidden;
  private boolean readOnly;
  private boolean defaultFetchGroup;
  private int nullValuePolicy;
  private Class containerClass;
  private int fieldNumber;
  /** boxed copy of fieldNumber, kept in sync by setFieldNumber */
  private Integer fieldNumberInteger;
  private VendorExtension[] userExtensions;

  public AbstractMapping() {
	fieldNumber = 0;
	persistenceModifier = 0;
	primaryKey = false;
	hidden = false;
	readOnly = false;
	defaultFetchGroup = false;
	nullValuePolicy = 0;
	containerClass = null;
  }
  
  public void setUserExtensions(VendorExtension[] extensions) {
	userExtensions = extensions;
  }

  public VendorExtension[] getUserExtensions() {
	return userExtensions;
  }

	


  public int getFieldNumber() {
	return fieldNumber;
  }

  public Integer getFieldNumberAsInteger() {
	return fieldNumberInteger;
  }

  public void setFieldNumber(int fieldNumber) {
	this.fieldNumber = fieldNumber;
	// Refreshes the boxed copy on every change so compareTo sees the current number.
	fieldNumberInteger = new Integer(fieldNumber);
  }

  public boolean isTransactional() {
	return persistenceModifier == 1;
  }

  /**
   * @return int
   */
  public int getPersistenceModifier() {
	return persistenceModifier;
  }

  /**
   * @param persistenceModifier
   *            The persistenceModifier to set.
   */
  public void setPersistenceModifier(int persistenceModifier) {
	this.persistenceModifier = persistenceModifier;
  }

  public int getNullValuePolicy() {
	return nullValuePolicy;
  }

  public void setNullValuePolicy(int nullValuePolicy) {
	this.nullValuePolicy = nullValuePolicy;
  }

  /**
   * Returns the fieldName.
   *
   * @return String
   */
  public String getFieldName() {
	return fieldName;
  }

  /**
   * Sets the fieldName.
   *
   * @param fieldName
   *            The fieldName to set.
   */
  public void setFieldName(String fieldName) {
	this.fieldName = fieldName;
  }

  /**
   * Returns the classFieldType.
   *
   * @return Class
   */
  public Class getClassFieldType() {
	return classFieldType;
  }

  /**
   * Sets the classFieldType.
   *
   * @param classFieldType
   *            The classFieldType to set.
   */
  public void setClassFieldType(Class classFieldType) { 
	this.classFieldType = classFieldType;
  }

  /**
   * Returns the userFieldType.
   *
   * @return Class
   */
  public Class getUserFieldType() {
	return userFieldType;
  }

  /**
   * Sets the userFieldType.
   *
   * @param userFieldType
   *            The userFieldType to set.
   */
  public void setUserFieldType(Class userFieldType) {
	this.userFieldType = userFieldType;
  }

  public Class getSuccessorClass() {
	return null;
  }

  /**
   * @return boolean
   */
  public boolean isReadOnly() {
	return readOnly;
  }

  /**
   * @param readOnly
   *            The readOnly to set.
   */
  public void setReadOnly(boolean readOnly) {
	this.readOnly = readOnly;
  }

  /**
   * @return boolean
   */
  public boolean isPrimaryKey() {
	return primaryKey;
  }

  /**
   * @param primaryKey
   *            The primaryKey to set.
   */
  public void setPrimaryKey(boolean primaryKey) {
	this.primaryKey = primaryKey;
  }

  /**
   * @return boolean
   */
  public boolean isHidden() {
	return hidden;
  }

  /**
   * @param hidden
   *            The hidden to set.
   */
  public void setHidden(boolean hidden) {
	this.hidden = hidden;
  }

  /**
   * @return Returns the defaultFetchGroup.
   */
  public boolean isDefaultFetchGroup() {
	return defaultFetchGroup;
  }

  /**
   * @param defaultFetchGroup
   *            The defaultFetchGroup to set.
   */
  public void setDefaultFetchGroup(boolean defaultFetchGroup) {
	this.defaultFetchGroup = defaultFetchGroup;
  }

  public String toString() {
	return "mapping=" + "[fieldName=" + fieldName + "; fieldNumber="
		+ fieldNumber + "; containerClass=" + containerClass + "]";
  }

  public boolean equals(Object o) {
	if (o == this) return true;
	if (o == null) return false;
	if (!(o instanceof AbstractMapping)) return false;
	// Equal mappings share a field number, which keeps hashCode consistent with equals.
	AbstractMapping other = (AbstractMapping) o;
	// The container class is compared by identity.
	return getFieldNumber() == other.getFieldNumber()
		&& this.containerClass == other.containerClass;
  }

  public int hashCode() {
	return fieldNumber;
  }

  /**
   * A mapping is written as its field number and container class only (a shared cache holder sent
   * to another VM): there it equals that VM's own mapping of the field. The stand-in is made in a
   * static method, so it holds no reference to this mapping.
   */
  protected Object writeReplace() {
	return key(fieldNumber, containerClass);
  }

  private static AbstractMapping key(int fieldNumber, Class containerClass) {
	AbstractMapping key = new AbstractMapping() {};
	key.setFieldNumber(fieldNumber);
	key.setContainerClass(containerClass);
	return key;
  }

  public Object clone() {
	try {
	  // Object.clone is shallow: the extensions array and the class references are shared with the
	  // original.
	  Mapping clone = (Mapping) super.clone();
	  return clone;
	} catch (CloneNotSupportedException e) {
	  throw new JDOException("can't clone mapping; reason="
		  + e.getMessage());
	}
  }

  /**
   * @return Returns the containerClass.
   */
  public Class getContainerClass() {
	return containerClass;
  }

  /**
   * @param c
   *            The containerClass to set; ignored if null.
   */
  public void setContainerClass(Class c) {
	// A null argument leaves the current value in place, so the container class cannot be reset to
	// null.
	if (c != null)
	  containerClass = c;
  }

  /**
   * Primary key fields sort first, then field number decides. For example, key field 5 sorts
   * before plain field 2.
   */
  public int compareTo(Object o) {
	if (o == null || !(o instanceof AbstractMapping))
	  return 1;
	AbstractMapping other = (AbstractMapping) o;
	boolean pk1 = isPrimaryKey();
	boolean pk2 = other.isPrimaryKey();
	if (pk1 != pk2) {
	  if (pk1)
		return -1; // pk first!
	  return 1;
	}
	return getFieldNumberAsInteger().compareTo(
		other.getFieldNumberAsInteger());
  }
}
