/*
 * Holds how one persistent field maps to a database table column, together with its SQL type,
 * persistence modifier and fetch settings. The first two constructors fill in the column mapping,
 * either from explicit values or from "ssibo" extensions. The third constructor fills in only the
 * name, fetch group and recursion depth from a JDOField. Equality and hashing use only the field
 * name, so instances built from different sources for the same field compare equal.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.FieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.JDOField;
import com.norsanor.ibo.metadata.jdo.runtime.FetchableMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingExceptionUtils;
import com.norsanor.ibo.metadata.jdo.runtime.IndexableMetadata;

public class FieldMetadata implements IndexableMetadata, FetchableMetadata
{
  // EXTENSIONS
  public static final String EXT_FIELDNAME_FIELD = "field-name";
  public static final String EXT_DB_TABLENAME_FIELD = "db-table-name";
  public static final String EXT_DB_FIELDNAME_FIELD = "db-field-name";
  public static final String EXT_SQL_TYPE = "sql-type";
  public static final String EXT_PERSISTENCE_MODIFIER = "persistence-modifier";
  private SQLTypeMetadata sqlType;
  private String dbTableName;
  private String dbFieldName;
  private String fieldName;
  private FieldPersistenceModifier persistenceModifier;
  private String loadFetchGroup;
  private int recursionDepth;

  /**
   * Builds the mapping from explicit values; the table name is resolved against the owning class
   * mapping and the SQL type starts as a default SQLTypeMetadata.
   */
  public FieldMetadata(JDBCFieldMappingMetadata aFieldMapping, String aFieldName, String aDbTableName, String aDbFieldName,
      FieldPersistenceModifier pmodifier) throws MetadataException {
    // The cast requires the field mapping to belong to a JDBCClassMappingMetadata, otherwise a
    // ClassCastException is thrown.
    final JDBCClassMappingMetadata cm = (JDBCClassMappingMetadata) aFieldMapping.getClassMappingMetadata();
    this.dbTableName = JDBCUtils.getRealValue(cm, aDbTableName);
    this.dbFieldName = aDbFieldName;
    this.fieldName = aFieldName;
    this.persistenceModifier = pmodifier;

    this.sqlType = new SQLTypeMetadata();

  }

  /**
   * Builds the mapping from a reference extension. The field name is required, while the table
   * name, column name and SQL type are optional.
   */
  public FieldMetadata(JDBCFieldMappingMetadata aFieldMapping, JDOExtension refExt) throws MetadataException {

    this.fieldName = refExt.getExtensionValue("ssibo", EXT_FIELDNAME_FIELD);
    if (this.fieldName == null) {
      throw FieldMappingExceptionUtils.create(aFieldMapping, "[MDEX#13130]");
    }

    final JDBCClassMappingMetadata cm = (JDBCClassMappingMetadata) aFieldMapping.getClassMappingMetadata();
    this.dbTableName = JDBCUtils.getRealValue(cm, refExt.getExtensionValue("ssibo",
        EXT_DB_TABLENAME_FIELD));
    this.dbFieldName = refExt.getExtensionValue("ssibo", EXT_DB_FIELDNAME_FIELD);

    // When no modifier is given it falls back to "persistent", so a bare reference extension maps
    // a persistent field.
    String modifierName = refExt.getExtensionValue("ssibo", EXT_PERSISTENCE_MODIFIER);
    if (modifierName == null) {
      modifierName = "persistent";
    }
    final FieldPersistenceModifier modifier = FieldPersistenceModifier.parse(modifierName);
    this.persistenceModifier = modifier;
    // A nested sql-type extension overrides the default type; without one, getSQLType still
    // returns a non-null default.
    final JDOExtension sqlExt = refExt.getExtension("ssibo", EXT_SQL_TYPE);
    if (sqlExt != null) {
      this.sqlType = new SQLTypeMetadata(sqlExt);
    } else {
      this.sqlType = new SQLTypeMetadata();
    }
  }

  /**
   * Sets only the fetch data, so sqlType, table, column and persistence modifier stay null for
   * objects built this way. The other constructors leave recursionDepth at 0 and loadFetchGroup
   * null.
   */
  public FieldMetadata(JDOField jdoField) {
    this.fieldName = jdoField.getName();
    this.recursionDepth = jdoField.getRecursionDepth();
    this.loadFetchGroup = jdoField.getLoadFetchGroup();
  }

  /**
   * @return the SQLType
   */
  public SQLTypeMetadata getSQLType() {
    return sqlType;
  }

  /**
   * @return the DBTableName
   */
  public String getDbTableName() {
    return dbTableName;
  }

  /**
   * @return the DBFieldName
   */
  public String getDbFieldName() {
    return dbFieldName;
  }

  public String getFieldName() {
    return fieldName;
  }

  public FieldPersistenceModifier getPersistenceModifier() {
    return this.persistenceModifier;
  }
  
  public String getLoadFetchGroup() {
    return this.loadFetchGroup;
  }
  
  public int getRecursionDepth() {
    return this.recursionDepth;
  }
  
  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    // Matches the exact class, so a subclass instance is never equal to a FieldMetadata.
    if (!o.getClass().equals(FieldMetadata.class)) {
      return false;
    }
    final FieldMetadata other = (FieldMetadata) o;
    // Two unnamed fields count as equal, which matches hashCode giving -1 for both.
    if (this.fieldName == null && other.fieldName == null) {
      return true;
    }
    if (this.fieldName == null) {
      return false;
    }
    if (other.fieldName == null) {
      return false;
    }
    return this.fieldName.equals(other.fieldName);
  }
  
  @Override
  public int hashCode() {
    // A null name hashes to -1, keeping equal unnamed instances in the same bucket.
    return this.fieldName==null?-1:this.fieldName.hashCode();
  }
}
