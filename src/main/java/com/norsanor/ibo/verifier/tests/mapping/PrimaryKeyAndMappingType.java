package com.norsanor.ibo.verifier.tests.mapping;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.ibo.verifier.tests.AbstractTestCase;

/**
 * Verifier test that rejects primary key fields whose mapping is a relation, enum, aggregated,
 * virtual or multi-source mapping.
 */
public class PrimaryKeyAndMappingType extends AbstractTestCase {
    
    /**
     * Class objects for the mapping metadata types, loaded by name on first use and reused
     * afterwards.
     */
    static Class oneToManyMappingMetadataClass;
    static Class manyToManyMappingMetadataClass;
    static Class oneToOneMappingMetadataClass;
    static Class enumMappingMetadataClass;
    static Class aggregatedMappingMetadataClass;
    static Class aggregatedCollectionMappingMetadataClass;
    static Class virtualMappingMetadataClass;
    static Class multiSrcFieldMappingMetadataClass;
   
    
    public void runTest() throws VerifierException {
        Class pcClass = ctx.getPCClass();
        JDBCFieldMappingMetadata[] fieldList = ctx.getJDOFields();
        
        for (int i = 0; i < fieldList.length; i++) {
            JDBCFieldMappingMetadata field = fieldList[i];
            testField(pcClass, field.isPrimaryKey(), field);
        }
        
        // wasError is only ever set to true in this class, so one rejected field suppresses the ok
        // message.
        if (!wasError) 
            ctx.printInfo("PrimaryKeyAndMappingType ...ok");
    }

    private void testField(Class pcClass, boolean pk, 
                            JDBCFieldMappingMetadata jdoField)
    {
        // Only primary key fields are checked; all other fields pass without looking at their
        // mapping.
        if (!pk) return;
        
        try {
            
            Object map = jdoField.getMappingMetadata();
             
            // Exact class match with ==, so subclasses of these types are not rejected. The ||
            // chain short-circuits, so later classes are loaded only when earlier ones do not
            // match.
            if (map.getClass() == (oneToManyMappingMetadataClass==null?(oneToManyMappingMetadataClass=loadClass("com.norsanor.ibo.metadata.jdo.runtime.jdbc.OneToManyMappingMetadata")):oneToManyMappingMetadataClass) ||
                map.getClass() == (manyToManyMappingMetadataClass==null?(manyToManyMappingMetadataClass=loadClass("com.norsanor.ibo.metadata.jdo.runtime.jdbc.ManyToManyMappingMetadata")):manyToManyMappingMetadataClass) ||
                map.getClass() == (oneToOneMappingMetadataClass==null?(oneToOneMappingMetadataClass=loadClass("com.norsanor.ibo.metadata.jdo.runtime.jdbc.OneToOneMappingMetadata")):oneToOneMappingMetadataClass) ||
                map.getClass() == (enumMappingMetadataClass==null?(enumMappingMetadataClass=loadClass("com.norsanor.ibo.metadata.jdo.runtime.jdbc.EnumMappingMetadata")):enumMappingMetadataClass) ||
                map.getClass() == (aggregatedMappingMetadataClass==null?(aggregatedMappingMetadataClass=loadClass("com.norsanor.ibo.metadata.jdo.runtime.jdbc.AggregatedMappingMetadata")):aggregatedMappingMetadataClass) ||
                map.getClass() == (aggregatedCollectionMappingMetadataClass==null?(aggregatedCollectionMappingMetadataClass=loadClass("com.norsanor.ibo.metadata.jdo.runtime.jdbc.AggregatedCollectionMappingMetadata")):aggregatedCollectionMappingMetadataClass) ||
                map.getClass() == (virtualMappingMetadataClass==null?(virtualMappingMetadataClass=loadClass("com.norsanor.ibo.metadata.jdo.runtime.jdbc.VirtualMappingMetadata")):virtualMappingMetadataClass) ||
                map.getClass() == (multiSrcFieldMappingMetadataClass==null?(multiSrcFieldMappingMetadataClass=loadClass("com.norsanor.ibo.metadata.jdo.runtime.jdbc.MultiSrcFieldMappingMetadata")):multiSrcFieldMappingMetadataClass))
            {
                ctx.printError("PrimaryKeyAndMappingType: Field "+jdoField.getFieldName()+" in "+pcClass.getName()+" has higher mapping and can not declared as primary key.");
                wasError = true;
            }
        } catch(Exception e) {
            // Wraps any Exception, including a NullPointerException from a null mapping.
            // NoClassDefFoundError from loadClass is an Error and passes through unwrapped.
            throw new VerifierException("Verifier error",e);
        }
    }
       
      /**
    * load class
    */
    static Class loadClass(String className){
        try{
            return Class.forName(className);
        }catch(ClassNotFoundException ex){
            // A missing class becomes an unchecked Error that keeps the original message, so
            // callers need no throws clause.
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }
}
