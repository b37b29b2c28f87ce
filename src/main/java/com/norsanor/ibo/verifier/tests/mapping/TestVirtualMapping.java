/*
 * Verifies virtual mappings. runTest selects each field whose mapping class is exactly
 * VirtualMappingMetadata, and testFieldVirtual passes that mapping's transfer operation name to
 * the inherited testClass check against pcClass. The ok line is printed only when the inherited
 * wasError flag stays false.
 */
package com.norsanor.ibo.verifier.tests.mapping;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.VirtualMappingMetadata;
import com.norsanor.ibo.verifier.VerifierException;

public class TestVirtualMapping extends AbstractMappingTest
{

    public TestVirtualMapping() {
	}

    public void runTest() throws VerifierException
    {
	boolean isDB = ctx.isDBTest();

	if (isDB)
	    ctx.getConnection();

	JDBCFieldMappingMetadata[] fieldList = ctx.getJDOFields();

	try {
	    for (int i = 0; i < fieldList.length; i++)
	    {
		JDBCFieldMappingMetadata field = fieldList[i];

		// The class must match exactly, so subclasses are skipped.
		if (field.getMappingMetadata().getClass() == VirtualMappingMetadata.class)
		{
		    testFieldVirtual(field);
		}
	    }
	} catch (Exception e) {
	    throw new VerifierException("Verifier exception", e);
	}

	if (!wasError)
	    ctx.printInfo("TestVirtualMapping ...ok");
    }

    private boolean testFieldVirtual(JDBCFieldMappingMetadata field)
    {
	Class pcClass = ctx.getPCClass();

	VirtualMappingMetadata amm = null;
	// runTest has already matched the exact class, so this cast cannot fail on that path; any
	// failure is rethrown as an unchecked VerifierException, which runTest wraps once more.
	try {
	    amm = (VirtualMappingMetadata) field.getMappingMetadata();
	} catch (Exception e) {
	    throw new VerifierException("Verifier exception", e);
	}

	if (testClass("TestVirtualMapping", pcClass, amm.getTransferOpName(), field.getFieldName()))
	    wasError = true;

	return wasError;

    }
}
