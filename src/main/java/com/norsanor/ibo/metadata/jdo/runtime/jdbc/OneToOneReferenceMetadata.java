package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;

/**
 * <p/>
 * This class represents a metadata for single reference used for mapping 1-1 association
 * mappings in the JDBC environment.
 * <p/>
 */
public class OneToOneReferenceMetadata extends SimpleReferenceMetadata {
    /**
     * Forward case: the source column in this table is named from the destination table plus the
     * key column; the destination column is the corrected name. dstFieldName is ignored in the
     * reverse case.
     */
    public OneToOneReferenceMetadata(JDBCFieldMappingMetadata fieldMapping, Class dstClass,String dstKeyField,boolean reverse,String dstFieldName) throws MetadataException {
        super(fieldMapping, dstClass,reverse);

        NamingRule namingRule = ((JDBCClassMappingMetadata)fieldMapping.getClassMappingMetadata()).getNamingRule();
        // Reverse case: the names are first built as if the reference pointed from dstClass to
        // this class, and then both fields and tables are swapped.
        if (reverse) {
            //some trick - swap sources
            //for parent - field is mapped to PK
            //for child - field is mapped to MappedBy (this);
            //correct sequence. First source is PK owner if this class is not mapped
            //or if this class is mapped - this table will always be destination - we have for
            //this purpose mappedBy fieldName. We have to get source table as associated with dstClass

            //get this table
            ClassMappingMetadata cdata = fieldMapping.getClassMappingMetadata();
            JDBCClassMappingMetadata thisJdbc = (JDBCClassMappingMetadata) cdata;
            ClassMappingMetadata workClass = cdata;

            // Only the direct super mapping is used here, one level up. If there is no super
            // mapping, this class's own table is kept.
            if (thisJdbc.isInheritFields()) {
                //use the direct super class mapping when fields are inherited
                workClass = workClass.getSuperClassMappingMetadata();
                if (workClass != null) {
                    JDBCClassMappingMetadata workJdbc = (JDBCClassMappingMetadata) workClass;
                    thisJdbc = workJdbc;
                }
            }

            //source table
            dbDestinationTable = thisJdbc.getDBTableName();

            JDBCClassMappingMetadata refMapping = (JDBCClassMappingMetadata) fieldMapping.getProvider().getClassMappingMetadata(dstClass);
            NamingRule namingRule2 = refMapping.getNamingRule();

            dbDestinationField = dstKeyField;

            // This uses the naming rule of dstClass, not of this class. With PackageNamingRule,
            // table "COM_X_A" and key "IBOXFID" give "COM_X_A_IBOXFID".
            dbSourceField =  namingRule2.createDBReferenceFieldName(dbDestinationTable,dstKeyField);

            //swap sources for reverse relationship - now lookup has dstSource
            String tmpValue = dbSourceField;
            dbSourceField = dbDestinationField;
            dbDestinationField = tmpValue;

            tmpValue = dbSourceTable;
            dbSourceTable = dbDestinationTable;
            dbDestinationTable = tmpValue;
        } else {
            //correct mapping for default case
            dbSourceField = namingRule.createDBReferenceFieldName(getDBDestinationTable(),dstKeyField);
            dbDestinationField = dstFieldName;
        }
    }

    /**
     * Creates a metadata for reference mapping from JDO extension.
     *
     * @param fieldMapping metadata of field in parent class.
     * @param refType      class referenced by extension.
     * @param refExt       a reference extension.
     * @throws com.norsanor.ibo.metadata.MetadataException
     *          when initialization fails.
     */
    public OneToOneReferenceMetadata(JDBCFieldMappingMetadata fieldMapping, Class refType, JDOExtension refExt,boolean reverse) throws MetadataException {
        super(fieldMapping, refType, refExt,reverse);
    }

}
