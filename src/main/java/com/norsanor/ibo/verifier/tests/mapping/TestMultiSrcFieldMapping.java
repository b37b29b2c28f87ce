/*
 * Checks every field of the class in ctx whose mapping is exactly a multi-source mapping. runTest
 * walks ctx.getJDOFields() and hands each match to testFieldMultiSrc, which runs the inherited
 * testFields check on the mapping's field metadata and the inherited testClass check on its
 * exchange operation name. The ok line is printed only if the inherited wasError flag stays false.
 */
package com.norsanor.ibo.verifier.tests.mapping;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.FieldMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.MultiSrcFieldMappingMetadata;
import com.norsanor.ibo.verifier.VerifierException;

public class TestMultiSrcFieldMapping extends AbstractMappingTest
{

    public TestMultiSrcFieldMapping() {
	}

    public void runTest() throws VerifierException
    {
	boolean isDB = ctx.isDBTest();

	if (isDB)
	    ctx.getConnection();

	JDBCFieldMappingMetadata[] fieldList = ctx.getJDOFields();

	// Only Exceptions are wrapped here.
	try {
	    for (int i = 0; i < fieldList.length; i++)
	    {
		JDBCFieldMappingMetadata field = fieldList[i];

		// The class must match exactly, so subclasses are skipped.
		if (field.getMappingMetadata().getClass() == MultiSrcFieldMappingMetadata.class)
		{
		    testFieldMultiSrc(field);
		}
	    }
	} catch (Exception e) {
	    throw new VerifierException("Verifier exception", e);
	}

	if (!wasError)
	    ctx.printInfo("TestMultiSrcFieldMapping ...ok");
    }

    private boolean testFieldMultiSrc(JDBCFieldMappingMetadata field)
    {
	Class pcClass = ctx.getPCClass();

	MultiSrcFieldMappingMetadata amm = null;
	// runTest has already matched the exact class, so this cast cannot fail on that path; any
	// failure is rethrown as an unchecked VerifierException, which runTest then wraps a second
	// time.
	try {
	    amm = (MultiSrcFieldMappingMetadata) field.getMappingMetadata();
	} catch (Exception e) {
	    throw new VerifierException("Verifier exception", e);
	}

	FieldMetadata[] fmd = amm.getFieldMetadata();

	if (testFields("TestMultiSrcFieldMapping", fmd))
	    wasError = true;

	// Both checks run even when the first one fails, so each problem is reported, and a passing
	// check never clears wasError.
	if (testClass("TestMultiSrcFieldMapping", pcClass, amm.getExchangeOpName(), field.getFieldName()))
	    wasError = true;

	return wasError;
    }
}
