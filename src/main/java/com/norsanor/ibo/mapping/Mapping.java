/*
 * Describes how one persistent field maps: its field number, name, declared and user types,
 * persistence modifier and null handling. It also carries flags for primary key, hidden, read-only
 * and default fetch group. A mapping is comparable, cloneable, mutable through its setters, and
 * doubles as a query field.
 */
package com.norsanor.ibo.mapping;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.metadata.jdo.VendorExtension;

public interface Mapping extends Comparable, IQLField
{
  /**
   * Codes for the null value policy: 0 none, 1 exception, 2 datastore.
   */
  int NV__NONE = 0,
      NV__EXCEPTION = 1,
      NV__DATASTORE = 2;

  void setUserExtensions(VendorExtension[] userExtensions);

  VendorExtension[] getUserExtensions();

  int getFieldNumber();

  Integer getFieldNumberAsInteger();

  void setFieldNumber(int fieldNumber);

  boolean isTransactional();

  int getPersistenceModifier();

  void setPersistenceModifier(int persistenceModifier);

  int getNullValuePolicy();

  void setNullValuePolicy(int nullValuePolicy);

  String getFieldName();

  void setFieldName(String fieldName);

  Class getClassFieldType();

  void setClassFieldType(Class classFieldType);

  Class getUserFieldType();

  void setUserFieldType(Class userFieldType);

  Class getSuccessorClass();

  boolean isReadOnly();

  void setReadOnly(boolean readOnly);

  boolean isPrimaryKey();

  void setPrimaryKey(boolean primaryKey);

  // hidden field like TypeInfo and lock value
  boolean isHidden();

  void setHidden(boolean hidden);

  boolean isDefaultFetchGroup();

  void setDefaultFetchGroup(boolean defaultFetchGroup);

  Class getContainerClass();

  void setContainerClass(Class containerClass);

  /**
   * Redeclared here because Object.clone is protected, so callers can copy a mapping through this
   * type.
   */
  Object clone();
}
