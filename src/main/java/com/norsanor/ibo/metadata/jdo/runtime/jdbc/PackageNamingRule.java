package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;

import java.util.Properties;

/**
 * <p/>
 *
 * This class contains a <code>NamingRule</code> that creates names
 * basing on the original package and class field name. It is
 * assumed that original names of packages and fields within
 * package are unique. In the case when there are duplicates new
 * unique names should be explicitly provided as table or column names.
 * <p/>
 */
public class PackageNamingRule implements NamingRule {
    public static final String RULE_NAME = "package";

    public static final String SOURCE_LOOKUP_PREFIX = "SRC";
    public static final String DESTINATION_LOOKUP_PREFIX = "DST";

    /**
     * This rule takes no configuration; the properties are ignored.
     */
    public void init(Properties properties) throws MetadataException {
    }

    /**
     * Creates a DB table name for a class.
     * @param fullClassName a full class name (with package).
     * @return a DB table name.
     */
    public String createDBTableName(String fullClassName) {
        // "com.x.Order" becomes "COM_X_ORDER". Names that differ only in dots versus underscores
        // collide.
        return fullClassName.toUpperCase().replace('.','_');
    }

    /**
     * Creates a DB field name for a field name.
     * @param fieldName a field name.
     * @return a DB field name.
     */
    public String createDBFieldName(String fieldName) {
        // "lines" becomes "LINES"; no other change is made.
        return fieldName.toUpperCase();
    }

    /**
     * Creates a DB lookup table name for lookup table associated with
     * one associated field (mapping field) in the source side.
     *
     * @param srcTableName a source DB table name for source side (1 in 1-M).
     * @param dstTableName a target DB table name for destination side (M in 1-M).
     * @return a DB name.
     */
    public String createDBLookupTableName(String srcTableName, String dstTableName) {
        // The parts are joined as given, with no case change or length limit: "A" and "B" give
        // "A_B".
        return new StringBuffer().append(srcTableName).append('_').append(dstTableName).toString();
    }

    /**
     * Creates a DB field name associated with 1 side in 1-M association,
     * for reference mapping.
     *
     * @param dstDBTableName a DB name for dest (1) table.
     * @param dstDBFieldName a DB name for dest (1) field.
     * @return a DB name.
     */
    public String createDBReferenceFieldName(String dstDBTableName, String dstDBFieldName) {
        // "COM_X_ORDER" and "IBOXFID" give "COM_X_ORDER_IBOXFID". Different pairs can produce the
        // same name when the parts contain underscores.
        return new StringBuffer().append(dstDBTableName).append('_').append(dstDBFieldName).toString();
    }
}
