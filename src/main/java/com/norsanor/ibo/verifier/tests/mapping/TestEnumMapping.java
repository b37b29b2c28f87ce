/*
 * Checks that the enum factory named by each field with a mapping of exactly EnumMappingMetadata
 * resolves as a class, using the inherited testClass. A failed check sets wasError. Database tests
 * open the connection before the scan. Any exception raised while scanning is rethrown as
 * VerifierException.
 */
package com.norsanor.ibo.verifier.tests.mapping;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.EnumMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.verifier.VerifierException;

public class TestEnumMapping extends AbstractMappingTest 
{
    
	public void runTest() throws VerifierException
	{
		boolean isDB = ctx.isDBTest();
		if(isDB) ctx.getConnection();
		JDBCFieldMappingMetadata[] fieldList = ctx.getJDOFields();
		try
		{
			for (int i = 0; i < fieldList.length; i++)
			{
				JDBCFieldMappingMetadata field = fieldList[i];
				if (field.getMappingMetadata().getClass() == EnumMappingMetadata.class)
				{
					// The boolean result is not used here, because testFieldEnum records a failure
					// directly in wasError.
					testFieldEnum(field);
				}
			}
		}
		catch(Exception e)
		{
			throw new VerifierException("Verifier exception",e);
		}
		if (!wasError) ctx.printInfo("TestEnumMapping ...ok");
	}
	
	private boolean testFieldEnum(JDBCFieldMappingMetadata field)
	{
		Class pcClass = ctx.getPCClass();
		EnumMappingMetadata amm = null;
		try
		{
			amm = (EnumMappingMetadata)field.getMappingMetadata();
		} 
		catch(Exception e)
		{
			throw new VerifierException("Verifier exception",e);
		}
		
		// A true result from testClass marks a failure, and wasError stays true once set.
		if (testClass("TestEnumMapping", pcClass, amm.getEnumFactoryName(), field.getFieldName()))
				wasError = true;
			
		return wasError;
	}
}
