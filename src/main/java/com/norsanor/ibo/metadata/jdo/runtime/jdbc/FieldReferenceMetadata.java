/*
 * Describes a pair of database columns, source and destination, that join one table to another,
 * together with the SQL type used for them. The pair is built either from explicit column names or
 * from "ssibo" extensions. When read from extensions both columns are mandatory, and the SQL type
 * falls back to a default when no nested sql-type extension exists.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingExceptionUtils;

public class FieldReferenceMetadata
{
  // EXTENSIONS
  public static final String EXT_SOURCE_FIELD= "src-field";
  public static final String EXT_DESTINATION_FIELD= "dst-field";
  public static final String EXT_SQL_TYPE= "sql-type";
  protected String dbSourceField;
  protected String dbDestinationField;
  protected SQLTypeMetadata sqlType;

  public FieldReferenceMetadata( JDBCFieldMappingMetadata aFieldMapping, String aSrcField, String aDstField) throws MetadataException {
    this.dbSourceField= aSrcField;
    this.dbDestinationField= aDstField;
    this.sqlType = new SQLTypeMetadata();
  }

  /**
   * Checks the source column first, so when both columns are missing only the "[MDEX#13130]" error
   * is raised.
   */
  public FieldReferenceMetadata( JDBCFieldMappingMetadata aFieldMapping, JDOExtension refExt) throws MetadataException {
    this.dbSourceField= refExt.getExtensionValue( "ssibo", EXT_SOURCE_FIELD);
    if( this.dbSourceField==null) {
      throw FieldMappingExceptionUtils.create( aFieldMapping, "[MDEX#13130]");
    }
    this.dbDestinationField= refExt.getExtensionValue( "ssibo", EXT_DESTINATION_FIELD);
    if( this.dbDestinationField==null) {
      throw FieldMappingExceptionUtils.create( aFieldMapping, "[MDEX#13131]");
    }
    // When no sql-type extension is present a default SQLTypeMetadata is used, so getSQLType never
    // returns null.
    final JDOExtension sqlExt= refExt.getExtension( "ssibo", EXT_SQL_TYPE);
    if( sqlExt!=null) {
      this.sqlType = new SQLTypeMetadata(sqlExt);
    }
    else {
      this.sqlType = new SQLTypeMetadata();
    }
  }

  public String getDBSourceField() {
    return this.dbSourceField;
  }

  public String getDBDestinationField() {
    return this.dbDestinationField;
  }

  public SQLTypeMetadata getSQLType() {
    return this.sqlType;
  }
}
