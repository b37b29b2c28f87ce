/*
 * Checks each field whose mapping is exactly AggregatedCollectionMappingMetadata with four checks
 * inherited from AbstractMappingTest: its nested field metadata, its result type, the element type
 * of the declaring field, and whether the element class name resolves. For database tests, runTest
 * opens the connection before scanning. Any exception from the scan is wrapped in
 * VerifierException.
 */
package com.norsanor.ibo.verifier.tests.mapping;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.AggregatedCollectionMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.FieldMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.verifier.VerifierException;

public class TestAggregatedCollectionMapping  extends AbstractMappingTest
{
    
    public void runTest() throws VerifierException 
    {
		boolean isDB = ctx.isDBTest();
		if (isDB) ctx.getConnection();
		JDBCFieldMappingMetadata[] fieldList = ctx.getJDOFields();
		
		try
		{
			for (int i = 0; i < fieldList.length; i++)
			{
				JDBCFieldMappingMetadata field = fieldList[i];
				// Only fields whose mapping is exactly AggregatedCollectionMappingMetadata are
				// checked.
				if (field.getMappingMetadata().getClass() == AggregatedCollectionMappingMetadata.class)
				{
					// The helper returns wasError itself and only ever sets it to true, so
					// assigning it back cannot clear an earlier field's failure.
					wasError = testFieldAggregatedCollection(field);
				}
			}
		}
		catch(Exception e)
		{
			throw new VerifierException("Verifier exception",e);
		}
		if (!wasError) ctx.printInfo("TestAggregatedCollectionMapping ...ok");
	}
	
    private boolean testFieldAggregatedCollection(JDBCFieldMappingMetadata field)
    {
		Class pcClass = ctx.getPCClass();
		AggregatedCollectionMappingMetadata amm = null;
		try
		{
			// The cast sits inside try so that a failure surfaces as VerifierException. The caller
			// has already matched the exact class.
			amm = (AggregatedCollectionMappingMetadata)field.getMappingMetadata();
		} 
		catch(Exception e)
		{
			throw new VerifierException("Verifier exception",e);
		}
		
		FieldMetadata[] fmd = amm.getFieldMetadata();
		// Each check runs even if an earlier one failed, so every problem with the field is
		// reported.
		if (testFields("TestAggregatedCollectionMapping", fmd))
				wasError = true;
			
		if (testElementType("TestAggregatedCollectionMapping",pcClass, amm.getResultType(), field.getFieldName()))
				wasError = true;
		
		if (testElementTypeClass("TestAggregatedCollectionMapping",pcClass,field, field.getFieldName()))
				wasError = true;
		
		if (testClass("TestAggregatedCollectionMapping", pcClass, amm.getElementType().getName(), field.getFieldName()))
				wasError = true;
			
		return wasError;
	}
}
