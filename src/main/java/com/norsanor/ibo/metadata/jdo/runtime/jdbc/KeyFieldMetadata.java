/*
 * Describes a key column by its database column name and SQL type. The type is either defaulted or
 * read from a JDO extension under the "ssibo" vendor, with failures reported against the owning
 * class mapping.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingExceptionUtils;

import java.sql.Types;

public class KeyFieldMetadata {
    
    public static final String EXT_FIELD_NAME = "field-name";
    public static final String EXT_SQL_TYPE = "sql-type";
    
    private String dbFieldName;
    private SQLTypeMetadata sqlType;
    
    /** Creates a new instance of KeyFieldMetadata
     */
    public KeyFieldMetadata() {
        // Without an extension, the key is the IBOXFID column typed as java.sql.Types.INTEGER.
        dbFieldName = JDBCUtils.DEFAULT_ID_FIELD_NAME;
        sqlType = new SQLTypeMetadata(new SQLType(Types.INTEGER));
    }
    
    public KeyFieldMetadata(JDBCClassMappingMetadata classMapping, JDOExtension extension) throws MetadataException {
        dbFieldName = extension.getExtensionValue("ssibo", EXT_FIELD_NAME);
        // field-name is required; a missing value raises an error tied to the class mapping.
        if ( dbFieldName == null ) {
            throw ClassMappingExceptionUtils.create(classMapping, "[MDEX#12030]");
        }
        
        // sql-type is optional; without it, SQLTypeMetadata's no-argument constructor supplies the
        // type.
        JDOExtension sqlExt = extension.getExtension("ssibo", EXT_SQL_TYPE);
        if ( sqlExt != null ) {
            sqlType = new SQLTypeMetadata(sqlExt);
        } else {
            sqlType = new SQLTypeMetadata();
        }
    }
    
    public String getDBFieldName() {
        return dbFieldName;
    }
    
    public SQLTypeMetadata getSQLType() {
        return sqlType;
    }
}
