/*
 * Rejects primary-key fields whose mapping is one of eight relation, enum, aggregate, virtual or
 * multi-source mapping types. runTest takes the persistent class and its field metadata from the
 * shared ctx and hands each field with its primary-key flag to testField. testField reports each
 * offending field through ctx.printError and sets the inherited wasError flag. Because it keeps
 * going after a failure, every bad key field is listed in one run. The ok line prints only if the
 * flag is still false after the loop.
 */
package com.norsanor.ibo.verifier.tests.mapping;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.AggregatedCollectionMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.AggregatedMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.EnumMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ManyToManyMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.MultiSrcFieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OneToManyMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OneToOneMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.VirtualMappingMetadata;
import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.ibo.verifier.tests.AbstractTestCase;

public class PrimaryKeyAndMappingType extends AbstractTestCase {
    
    public void runTest() throws VerifierException {
        Class pcClass = ctx.getPCClass();
        JDBCFieldMappingMetadata[] fieldList = ctx.getJDOFields();
        
        for (int i = 0; i < fieldList.length; i++) {
            JDBCFieldMappingMetadata field = fieldList[i];
            // The key flag is read here and passed on, so testField can return for non-key fields
            // before their mapping is ever read.
            testField(pcClass, field.isPrimaryKey(), field);
        }
        
        // wasError is only ever set to true in this class and never reset, so one rejected field
        // suppresses the ok line.
        if (!wasError) 
            ctx.printInfo("PrimaryKeyAndMappingType ...ok");
    }

    private void testField(Class pcClass, boolean pk, 
                            JDBCFieldMappingMetadata jdoField)
    {
        // Non-key fields pass without any check, whatever their mapping.
        if (!pk) return;
        
        try {
            
            Object map = jdoField.getMappingMetadata();
             
            // Exact class match with ==, so subclasses of these types are not rejected. The ||
            // chain short-circuits.
            if (map.getClass() == OneToManyMappingMetadata.class ||
                map.getClass() == ManyToManyMappingMetadata.class ||
                map.getClass() == OneToOneMappingMetadata.class ||
                map.getClass() == EnumMappingMetadata.class ||
                map.getClass() == AggregatedMappingMetadata.class ||
                map.getClass() == AggregatedCollectionMappingMetadata.class ||
                map.getClass() == VirtualMappingMetadata.class ||
                map.getClass() == MultiSrcFieldMappingMetadata.class)
            {
                ctx.printError("PrimaryKeyAndMappingType: Field "+jdoField.getFieldName()+" in "+pcClass.getName()+" has higher mapping and can not declared as primary key.");
                // No early return, so later key fields are still checked and reported.
                wasError = true;
            }
        } catch(Exception e) {
            // Wraps any Exception, including a NullPointerException from a null mapping.
            throw new VerifierException("Verifier error",e);
        }
    }
}
