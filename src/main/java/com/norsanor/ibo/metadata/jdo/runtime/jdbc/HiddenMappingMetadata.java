/*
 * Maps a database column that has no declared field behind it. The type of the attached data
 * object decides the column's intention, meaning inheritance, optimistic lock or primary key. The
 * same type also decides which table name is used.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;

public class HiddenMappingMetadata implements MappingMetadata {
    public static final int INT_UNKNOWN = -1;
    public static final int INT_INHERITANCE = 1;
    public static final int INT_OPTIMISTIC_LOCK = 2;
    public static final int INT_PK = 3;
    public static final String MAPPING_NAME = "hidden";
    private int intention;
    private String dbTableName;
    private String dbFieldName;
    private SQLTypeMetadata sqlType;
    private Object data;

    /**
     * Delegates to the four-argument constructor, then swaps in the given SQL type only when it is
     * non-null, keeping the default otherwise.
     */
    public HiddenMappingMetadata(JDBCClassMappingMetadata classMapping, String tableName, String aDbFieldName,
            SQLTypeMetadata aSqlType, Object aData) throws MetadataException {
        this(classMapping, tableName, aDbFieldName, aData);
        if (aSqlType != null) {
            this.sqlType = aSqlType;
        }
    }

    public HiddenMappingMetadata(JDBCClassMappingMetadata classMapping, String tableName, String aDbFieldName,
            Object aData) throws MetadataException {
        // A class mapping is required because table names are resolved against it.
        if (classMapping == null) {
            throw new MetadataException("need a valid class mapping");
        }
        this.data = aData;
        this.dbFieldName = aDbFieldName;

        // the kind of data decides the intention and which table name is used
        int intent = INT_UNKNOWN;
        if (this.data != null) {
            // Inheritance and optimistic-lock data always use the class mapping's own table and
            // ignore the tableName argument.
            if (this.data instanceof InheritanceMetadata) {
                intent = HiddenMappingMetadata.INT_INHERITANCE;
                this.dbTableName = JDBCUtils.getRealValue(classMapping, classMapping.getDBTableName());
            } else if (this.data instanceof OptimisticLockMetadata) {
                intent = HiddenMappingMetadata.INT_OPTIMISTIC_LOCK;
                this.dbTableName = JDBCUtils.getRealValue(classMapping, classMapping.getDBTableName());
            } else if (this.data instanceof KeyFieldMetadata) {
                intent = HiddenMappingMetadata.INT_PK;
                this.dbTableName = JDBCUtils.getRealValue(classMapping, tableName);
            }
        } else {
            this.dbTableName = JDBCUtils.getRealValue(classMapping, tableName);
        }
        this.intention = intent;
        this.sqlType = new SQLTypeMetadata();
    }

    public int getIntention() {
        return this.intention;
    }
    
    public String getMappingName() {
        return MAPPING_NAME;
    }

    public String getDBTableName() {
        return this.dbTableName;
    }

    public String getDBFieldName() {
        return this.dbFieldName;
    }

    public SQLTypeMetadata getSQLType() {
        return this.sqlType;
    }

    public Object getData() {
        return this.data;
    }
}
