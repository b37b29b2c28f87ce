/*
 * Validates fields whose mapping is exactly DirectMappingMetadata against the database. When ctx
 * is not a database test it does nothing, not even printing the ok line. For each such field,
 * testFieldFM checks in order that the table exists, that the column exists in it, and that the
 * column's SQL type matches.
 */
package com.norsanor.ibo.verifier.tests.mapping;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.DirectMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.verifier.VerifierException;

public class TestFieldMapping extends AbstractMappingTest
{
    
	public void runTest() throws VerifierException
	{
		if(ctx.isDBTest())
		{
			ctx.getConnection();
			JDBCFieldMappingMetadata[] fieldList = ctx.getJDOFields();
			try
			{
				for (int i = 0; i < fieldList.length; i++)
				{
					JDBCFieldMappingMetadata fm = fieldList[i];
					
					if (fm.getMappingMetadata().getClass() == DirectMappingMetadata.class)
					{
						testFieldFM(fm);
					}
				}
			}
			catch(Exception e)
			{
				throw new VerifierException("Verifier exception",e);
			}
			if (!wasError) ctx.printInfo("TestFieldMapping ...ok");
		}
	}
	
	private void testFieldFM(JDBCFieldMappingMetadata fm)
	{
		Class pcClass = ctx.getPCClass();
		DirectMappingMetadata dmm = null;
		try
		{
			dmm = (DirectMappingMetadata)fm.getMappingMetadata();
		} 
		catch(Exception e)
		{
			throw new VerifierException("Verifier exception",e);
		}

		boolean failed = testTable("TestFieldMapping",pcClass,dmm.getDBTableName(),fm.getFieldName());
		// The later checks use the same table name, so they are skipped once the table check
		// fails. Each field therefore flags at most one of the three checks.
		if (failed) { wasError = true; return; }

		failed = testField("TestFieldMapping",pcClass,dmm.getDBTableName(),dmm.getDBFieldName(),fm.getFieldName());
		if (failed) { wasError = true; return; }

		// The SQL type check comes last, so its result only sets the flag.
		if (testSQLType("TestFieldMapping",pcClass,dmm.getDBTableName(),dmm.getDBFieldName(),dmm.getSQLType(),fm.getFieldName())) wasError = true;
	}
}
