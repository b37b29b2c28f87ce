/*
 * Verifies fields whose mapping is exactly ManyToManyMappingMetadata. It checks the result type,
 * the element type of the field, that the element type is persistence capable at runtime, and,
 * through testReference, the source, lookup and destination tables behind the join. testReference
 * requires at least one source and one destination reference. Only for database tests does it go
 * on to check tables, columns and SQL types. Any exception from a field's checks is rethrown as
 * VerifierException, which ends the scan at that field.
 */
package com.norsanor.ibo.verifier.tests.mapping;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.FieldReferenceMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ManyToManyMappingMetadata;
import com.norsanor.ibo.verifier.VerifierException;

public class TestManyToManyMapping extends AbstractMappingTest 
{
    
    public void runTest() throws VerifierException
    {
        Class pcClass = ctx.getPCClass();
        JDBCFieldMappingMetadata[] fieldList = ctx.getJDOFields();
        
        for (int i = 0; i < fieldList.length; i++) 
        {
            try 
            {
				JDBCFieldMappingMetadata field = fieldList[i];
				// Exact class match.
				if (field.getMappingMetadata().getClass() == ManyToManyMappingMetadata.class)
				{
                    ManyToManyMappingMetadata mtmMap = (ManyToManyMappingMetadata)field.getMappingMetadata();
                    
                    // Each check runs even after an earlier one failed, so every problem with the
                    // field is reported.
                    if (testElementType("TestManyToManyMapping", pcClass, mtmMap.getResultType(), field.getFieldName()))
					    wasError = true;
                    
                    if (testElementTypeClass("TestManyToManyMapping", pcClass,field, field.getFieldName()))
            		    wasError = true;
            		
            		// testReference records failures in wasError itself instead of returning a
            		// result.
            		testReference(pcClass, field);
            		
            		if (testTypeIsRuntimePersistenceCapable("TestManyToManyMapping",mtmMap.getElementType(),field.getFieldName()))
            		            	wasError = true;
				}
			} 
			catch (Exception e) 
			{
                throw new VerifierException("Verifier exception",e);
			}
        }
        if (!wasError) ctx.printInfo("TestManyToManyMapping ...ok");
    }

	private void testReference(Class pcClass, JDBCFieldMappingMetadata f)
	{
		ManyToManyMappingMetadata fm = null;
		try 
		{
			fm = (ManyToManyMappingMetadata) f.getMappingMetadata();
		} 
		catch (Exception e) 
		{
			throw new VerifierException("Verifier exception",e);
		}
		String srcTable = fm.getDBSourceTable();
		String dstTable = fm.getDBDestinationTable();
		String looTable = fm.getDBLookupTable();
		
		FieldReferenceMetadata[] srcRef = fm.getSourceReferences();
		FieldReferenceMetadata[] dstRef = fm.getDestinationReferences();
		
		// An empty source list returns before the destination list is looked at, so at most one of
		// these two errors prints per field.
		if (srcRef.length == 0)
		{
			ctx.printError("TestManyToManyMapping: At lease one source reference must be specified for the mapping");
			wasError = true;
			return;
		}
		
		if (dstRef.length == 0)
		{
			ctx.printError("TestManyToManyMapping: At lease one destination reference must be specified for the mapping");
			wasError = true;
			return;
		}
		
		// Reference counts are checked in every mode. The table, column and type checks below run
		// only for database tests.
		if (!ctx.isDBTest()) return;
		
		// A failure reported before these checks must stay reported.
		boolean hadError = wasError;
		try
		{
		
		// Each source reference pairs a column in the source table (getDBSourceField) with a
		// column in the lookup table (getDBDestinationField), and both are checked against the
		// same ref.getSQLType(). The first failing check returns at once and leaves later
		// references unchecked.
		for (int i = 0; i < srcRef.length; i++) 
		{
			FieldReferenceMetadata ref = srcRef[i];
			 
			// srcTable is the same for every reference, so this table check repeats once per
			// source reference.
			wasError =testTable("TestManyToManyMapping",pcClass,srcTable, f.getFieldName());
			if( wasError ) return;
			
			wasError =testField("TestManyToManyMapping",pcClass,srcTable, ref.getDBSourceField(), f.getFieldName());
			if ( wasError ) return;
			
			wasError =testSQLType("TestManyToManyMapping",pcClass,srcTable, ref.getDBSourceField(), ref.getSQLType(), f.getFieldName() );
			if( wasError ) return;
			
			wasError =testTable("TestManyToManyMapping",pcClass,looTable, f.getFieldName());
			if( wasError ) return;
			
			wasError =testField("TestManyToManyMapping",pcClass,looTable, ref.getDBDestinationField(), f.getFieldName());
			if( wasError ) return;
			
			wasError =testSQLType("TestManyToManyMapping",pcClass,looTable, ref.getDBDestinationField(), ref.getSQLType(), f.getFieldName());
			if ( wasError ) return;
		}
		// Destination references run the other way: getDBSourceField names the lookup-table column
		// and getDBDestinationField the destination-table column. This loop is reached only if
		// every source reference passed.
		for (int i = 0; i < dstRef.length; i++) 
		{
			FieldReferenceMetadata ref = dstRef[i];
			
			wasError =testField("TestManyToManyMapping",pcClass,looTable, ref.getDBSourceField(), f.getFieldName());
			if( wasError ) return;
			
			wasError =testSQLType("TestManyToManyMapping",pcClass,looTable, ref.getDBSourceField(), ref.getSQLType(), f.getFieldName());
			if (wasError) return;
			
			wasError =testTable("TestManyToManyMapping",pcClass,dstTable, f.getFieldName());
			if( wasError ) return;
			
			wasError =testField("TestManyToManyMapping",pcClass,dstTable, ref.getDBDestinationField(), f.getFieldName());
			if( wasError ) return;
			
			wasError =testSQLType("TestManyToManyMapping",pcClass,dstTable, ref.getDBDestinationField(), ref.getSQLType(), f.getFieldName());
			if( wasError ) return;
		}
		}
		finally
		{
			// Every helper result is assigned into wasError, so a passing check can turn an
			// earlier true into false. For example, testElementType fails and sets wasError to
			// true, then testTable passes and writes false. This line restores true on every exit
			// path, including the early returns.
			if (hadError) wasError = true;
		}
	}
}
