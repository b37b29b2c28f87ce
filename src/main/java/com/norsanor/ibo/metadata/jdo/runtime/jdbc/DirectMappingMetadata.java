package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.TypeCategories;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingExceptionUtils;
import com.norsanor.util.ArrayUtils;

/**
 * DirectMappingMetadata
 */
public class DirectMappingMetadata implements MappingMetadata {

  public static final String MAPPING_NAME     = "direct";

  public static final String EXT_TABLE_NAME   = "table-name";

  public static final String EXT_FIELD_NAME   = "field-name";

  public static final String EXT_SQL_TYPE     = "sql-type";

  // persistent settings
  private String             dbTableName;

  private String             dbFieldName;

  private SQLTypeMetadata    sqlType;

  //------------------------------------
  // construction
  //------------------------------------
  /**
   * Create Metadata for a persistent field with one field mapped to one column inside one table. All information is
   * computed, nothing given by the user.
   * 
   * @param _fieldMapping The corresponding field for which the metadata would be created.
   */
  public DirectMappingMetadata(
      JDBCFieldMappingMetadata _fieldMapping
  ) throws MetadataException {

    // Runs before the cast below, so an unsupported field fails with a MetadataException. This is
    // an overridable call from a constructor, so subclass fields are not yet set when it runs.
    checkSupported(_fieldMapping);

    // Assumes the owning class mapping is a JDBCClassMappingMetadata; any other type throws
    // ClassCastException.
    JDBCClassMappingMetadata classMapping = (JDBCClassMappingMetadata) _fieldMapping.getClassMappingMetadata();
    NamingRule namingRule = classMapping.getNamingRule();

    // The computed table name is the class mapping's table name passed through getRealValue.
    dbTableName = JDBCUtils.getRealValue(classMapping, classMapping.getDBTableName());
    dbFieldName = namingRule.createDBFieldName(_fieldMapping.getFieldName());
    sqlType = new SQLTypeMetadata();
  }

  /**
   * Create Metadata for a persistent field with one field mapped to one column inside one table. Information is read
   * from a given JDOExtension.
   * 
   * @param _fieldMapping The corresponding field for which the metadata would be created.
   * @param _mappingExt A jdo extension holding information about the table name, the database field name and the sql
   * type.
   */
  public DirectMappingMetadata(
      JDBCFieldMappingMetadata _fieldMapping,
      JDOExtension _mappingExt
  ) throws MetadataException {

    checkSupported(_fieldMapping);

    JDBCClassMappingMetadata classMapping = (JDBCClassMappingMetadata) _fieldMapping.getClassMappingMetadata();
    NamingRule namingRule = classMapping.getNamingRule();

    // Here the table name comes from the table-name extension, not from the class mapping's table
    // name.
    dbTableName = JDBCUtils.getRealValue(classMapping, _mappingExt.getExtensionValue("ssibo",
        EXT_TABLE_NAME));
    dbFieldName = _mappingExt.getExtensionValue("ssibo", EXT_FIELD_NAME);
    // Without a field-name extension the column name comes from the naming rule, as in the other
    // constructor.
    if (dbFieldName == null) {
      dbFieldName = namingRule.createDBFieldName(_fieldMapping.getFieldName());
    }
    JDOExtension sqlExt = _mappingExt.getExtension(
        "ssibo", EXT_SQL_TYPE);
    // Without a sql-type extension a default SQLTypeMetadata is used, so sqlType is never null
    // after construction.
    if (sqlExt != null) {
      sqlType = new SQLTypeMetadata(sqlExt);
    } else {
      sqlType = new SQLTypeMetadata();
    }
  }

  //------------------------------------
  // interface : MappingMetadata
  //------------------------------------
  /**
   * Return the DirectMapping respective the name of the mapping.
   * 
   * @see MappingMetadata#getMappingName()
   */
  public String getMappingName() {
    return MAPPING_NAME;
  }

  //------------------------------------
  // public
  //------------------------------------
  /**
   * Get the name of the database table.
   * 
   * @return The nam of the database table.
   */
  public String getDBTableName() {
    return dbTableName;
  }

  /**
   * Get the name of the database column.
   * 
   * @return The name of the database column.
   */
  public String getDBFieldName() {
    return dbFieldName;
  }

  /**
   * Get information about the sql type of the field represented by the column.
   * 
   * @return Information concerning the database table.
   * @see SQLTypeMetadata
   */
  public SQLTypeMetadata getSQLType() {
    return sqlType;
  }

  //------------------------------------
  // protected
  //------------------------------------
  /**
   * Return an array of all supported categories for a JDBCFieldMappingMetadata.
   * 
   * @return An array of all supported categories for a JDBCFieldMappingMetadata.
   */
  protected int[] getSupportedCategories() {
    // Type categories accepted for direct mapping. Subclasses replace this list; they do not
    // extend it.
    return new int[] {
        TypeCategories.SIMPLE,
        TypeCategories.LOB,
        TypeCategories.LOB_ARRAY
    }
    ;
  }

  /**
   * Checks that the type category of the field is supported or that the field is handled by an exchange operation.
   * 
   * @param _fieldMapping The corresponding field for which the metadata would be created.
   * @throws MetadataException If the field can not be mapped directly.
   */
  protected void checkSupported(
      JDBCFieldMappingMetadata _fieldMapping
  ) throws MetadataException {
    // A field with an exchange operation is accepted whatever its category.
    if (ArrayUtils.contains(getSupportedCategories(), _fieldMapping.getTypeCategory())) {
      return;
    } else if (_fieldMapping.getExchangeOperationMetadata() != null) {
      // handled by an exchange operation
      return;
    } else {
      throw FieldMappingExceptionUtils.create(_fieldMapping, "[MDEX#13003]", // direct mapping not supported
          new Object[] {getMappingName()
              + " (Did you forget the ExchangeOperation?)"});
    }
  }

  /**
   * Set the name of the database table.
   * 
   * @param _tableName The name of the database table.
   */
  public void setDBTableName(String _tableName) {
    // Setters store values as given, without getRealValue or the naming rule.
    dbTableName = _tableName;
  }

  /**
   * Set the name of the database column.
   * 
   * @param _fieldName The name of the database column.
   */
  public void setDBFieldName(String _fieldName) {
    dbFieldName = _fieldName;
  }

  /**
   * Set the information of the sql type of the field represented by the table column.
   * 
   * @param _sqlType Information of the sql type.
   */
  public void setSQLType(SQLTypeMetadata _sqlType) {
    this.sqlType = _sqlType;
  }
}
