/*
 * Resolves which table name to use for a class mapping, falling back to the mapping's own table,
 * and holds the default identity column name. Both resolvers reject a null mapping with a
 * MetadataException.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;

public class JDBCUtils {
    
    public static final String DEFAULT_ID_FIELD_NAME = "IBOXFID";
    
    /**
     * Returns the given name only when it is non-null and isInheritFields is false; otherwise it
     * returns the mapping's table name.
     */
    public static String getRealValue(JDBCClassMappingMetadata cmmd, String originalTableName) throws MetadataException {
        if ( cmmd == null ) {
            throw new MetadataException("Need a valid class mapping metadata");
        }
        
        boolean isFrim = cmmd.isInheritFields();
        
        if ( originalTableName != null && !isFrim ) {
            return originalTableName;
        }
        
        return cmmd.getDBTableName();
    }
    
    /**
     * Same without the inheritance check: any non-null given name wins.
     */
    public static String getRealValue2(JDBCClassMappingMetadata cmmd, String originalTableName) throws MetadataException {
        if ( cmmd == null ) {
            throw new MetadataException("Need a valid class mapping metadata");
        }
        
        if ( originalTableName != null ) {
            return originalTableName;
        }
        
        return cmmd.getDBTableName();
    }
}
