/*
 * Verifies fields whose mapping is exactly AggregatedMappingMetadata by running two inherited
 * checks per field: its nested field metadata and its element type. For database tests, runTest
 * opens the connection first. Any exception raised while scanning is wrapped in VerifierException.
 * The ok line prints only if no check set wasError.
 */
package com.norsanor.ibo.verifier.tests.mapping;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.AggregatedMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.FieldMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.verifier.VerifierException;

public class TestAggregatedMapping  extends AbstractMappingTest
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
				// Exact class match on AggregatedMappingMetadata.
				if (field.getMappingMetadata().getClass() == AggregatedMappingMetadata.class)
				{
					// testFieldAggregated returns wasError after only ever setting it to true, so
					// this assignment keeps any earlier failure.
					wasError = testFieldAggregated(field);
				}
			}
		}
		catch(Exception e)
		{
			throw new VerifierException("Verifier exception",e);
		}
		if (!wasError) ctx.printInfo("TestAggregatedMapping ...ok");
	}
	
    private boolean testFieldAggregated(JDBCFieldMappingMetadata field)
    {
		Class pcClass = ctx.getPCClass();
		AggregatedMappingMetadata amm = null;
		try
		{
			amm = (AggregatedMappingMetadata)field.getMappingMetadata();
		} 
		catch(Exception e)
		{
			throw new VerifierException("Verifier exception",e);
		}
		
		FieldMetadata[] fmd = amm.getFieldMetadata();
		// The element-type check below still runs when this one fails.
		if (testFields("TestAggregatedMapping", fmd))
				wasError = true;
			
		if (testElementType("TestAggregatedMapping 1",pcClass,amm.getElementType(), field.getFieldName()))
				wasError = true;
		
		return wasError;
	}
}
