package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingMetadata;

/**
 * <p/>
 * This class represents a metadata for single reference used for mapping 1-M association
 * mappings in the JDBC environment.
 * <p/>
 */
public class OneToManyReferenceMetadata extends SimpleReferenceMetadata {

    /**
     * The source column is the corrected key column of the owning table. The destination column in
     * the element table is named from a table name plus the raw key column.
     */
    public OneToManyReferenceMetadata(JDBCFieldMappingMetadata fieldMapping, Class dstClass,String srcKeyField,String srcFieldName) throws MetadataException {
        super(fieldMapping, dstClass,false);

        NamingRule namingRule = ((JDBCClassMappingMetadata)fieldMapping.getClassMappingMetadata()).getNamingRule();

        dbSourceField = srcFieldName;

        // Without field inheritance, the source table set by the superclass names the column.
        String tableName = getDBSourceTable();
        JDBCClassMappingMetadata classNode = ((JDBCClassMappingMetadata)fieldMapping.getClassMappingMetadata());
        // With inherited fields, the walk climbs while each super mapping still defines this
        // field. The topmost such class's table is used, so subclasses share one reference column.
        // A missing field or any exception from the lookup stops the walk at the current class.
        if (classNode.isInheritFields()) {
            //find top mapping where this field is first defined.
            //we do this because in the case when class is base class for inheritance
            //we should not base mapping on classname but actual table used for mapping
            JDBCClassMappingMetadata baseClass = classNode;
            JDBCClassMappingMetadata superClass = baseClass.getSuperJDBCClassMappingMetadata();
            String fieldName = fieldMapping.getFieldName();
            while (superClass != null) {
                //test whether field is defined in superClass.
                try {
                    FieldMappingMetadata fm = superClass.getFieldMappingMetadata(fieldName);
                    if (fm == null) {
                        break;
                    }
                } catch (Exception ex) {
                    break;
                }
                baseClass = superClass;
                superClass = baseClass.getSuperJDBCClassMappingMetadata();
            }
            tableName = baseClass.getDBTableName();
        }

        // With PackageNamingRule, table "COM_X_ORDER" and key "IBOXFID" give
        // "COM_X_ORDER_IBOXFID".
        dbDestinationField = namingRule.createDBReferenceFieldName(tableName,srcKeyField);
    }


    /**
     * Creates a metadata for reference mapping from JDO extension.
     * @param fieldMapping metadata of field in parent class.
     * @param refType class referenced by extension.
     * @param refExt a reference extension.
     * @throws MetadataException when initialization fails.
     */
    public OneToManyReferenceMetadata(JDBCFieldMappingMetadata fieldMapping,Class refType,JDOExtension refExt) throws MetadataException {
        super(fieldMapping,refType,refExt,false);
    }
}
