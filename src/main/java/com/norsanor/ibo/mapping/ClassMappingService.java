/*
 * Holds the mapping of one persistence-capable class. Field mappings can be found by field number,
 * by attribute name or by database column, and the class also keeps table, inheritance,
 * multi-table key, lock, key generation and identity data. Several lookups take a flag that adds
 * mappings inherited from superclasses. Subclass and candidate class lists tie the class into its
 * inheritance tree.
 */
package com.norsanor.ibo.mapping;

import com.norsanor.ibo.core.services.identity.ObjectIdGenerator;
import com.norsanor.ibo.mapping.jdbc.InheritanceDescriptor;
import com.norsanor.ibo.mapping.jdbc.impl.MultiTableKeyDescriptor;
import com.norsanor.ibo.metadata.jdo.VendorExtension;

import java.util.Properties;
import java.util.Set;

public interface ClassMappingService
{
  /**
   * Codes for the identity kind of a class: 0 nondurable, 1 application, 2 datastore.
   */
  int OBJECTID__NONDURABLE = 0,
      OBJECTID__APPLICATION = 1,
      OBJECTID__DATASTORE = 2;

  void refresh();

  boolean isInheritFields();

  void setInheritFields(boolean inheritFields);

  Mapping[] getHiddenFields(boolean includeInherited);

  Class getDataStoreServiceProvider();

  Properties getDataStoreServiceProviderProperties();

  Set getPrimaryKeyFields();

  void addMapping(Mapping mapping);

  Mapping[] getMappings(boolean includingSuperClasses);

  /**
   * Overloaded to take the field number either boxed or as a primitive.
   */
  Mapping getMappingForFieldNumber(Integer fieldNumber);

  Mapping getMappingForFieldNumber(int fieldNumber);

  DatastoreMapping[] getMappingsForPrimaryKey();

  Mapping[] getMappingsForDefaultFetchGroupAndPrimaryKey(boolean includeSuperClasses);

  Mapping[] getMappingsForDefaultFetchGroup();

  Mapping[] getReferenceMappings();

  Mapping[] getDirectReferenceMappings();

  Mapping[] getCollectionMappings();

  Mapping getMappingForAttribute(String attributeName);

  DatastoreMapping getMappingForDatabaseField(String fieldName);

  /**
   * Narrows the column lookup by table, for when the same column name may appear in more than one
   * table.
   */
  DatastoreMapping getMappingForDatabaseField(String tableName, String fieldName);

  Mapping getMappingForSubClass(Mapping cm, Class pcSubClass);

  void setDefaultTable(String table);

  String getDefaultTable();

  void setInheritanceDescriptor(InheritanceDescriptor inheritanceDescriptor);

  InheritanceDescriptor getInheritanceDescriptor();

  Mapping getInheritanceTypeMapping();

  MultiTableKeyDescriptor[] getMultiTableKeyDescriptors(String tableName, String columnName);

  MultiTableKeyDescriptor[] getForeignKeyMultiTableKeyDescriptors(String tableName);

  void addMultiTableKeyDescriptor(MultiTableKeyDescriptor descriptor);

  void setUserExtensions(VendorExtension[] userExtensions);

  VendorExtension[] getUserExtensions();

  void setLockDescriptor(LockDescriptor lockDescriptor);

  LockDescriptor getLockDescriptor();

  Mapping getLockMapping();

  Object newObjectIdInstance();

  Object newObjectIdInstance(Object obj);

  Class getObjectIdClass();

  int getObjectIdType();

  Class getPersistenceCapableClass();

  int getInheritedFieldCount();

  Class getPersistenceCapableSuperClass();

  Class getBaseClass();

  int getStatementCorrectionPolicy();

  String getDataSourceName();

  KeyGeneratorDescriptor getKeyGenerator();

  Class[] getClassesInDefaultTable();

  Class[] getSubClasses(boolean includeAll, boolean recursive);

  Class[] getCandidateClasses();

  /**
   * Bundles the key generator's configuration properties with the generator object that produces
   * object ids.
   */
  interface KeyGeneratorDescriptor
  {
    Properties getProperties();

    ObjectIdGenerator getObjectIdGenerator();
  }
}
