/*
 * Verifies one-to-one mappings of the class in ctx. For each field whose mapping class is exactly
 * OneToOneMappingMetadata, runTest checks the element type, the reference metadata, and that the
 * element type is persistence capable at runtime. Errors are printed through ctx and collected in
 * the inherited wasError flag. The ok line is printed only if no check set that flag.
 */
package com.norsanor.ibo.verifier.tests.mapping;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OneToOneMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SimpleReferenceMetadata;
import com.norsanor.ibo.verifier.VerifierException;

public class TestOneToOneMapping extends AbstractMappingTest
{
    private final static boolean DEBUG = false;

    public TestOneToOneMapping() {
	}

    public void runTest() throws VerifierException
    {
	Class pcClass = ctx.getPCClass();

	JDBCFieldMappingMetadata[] fieldList = ctx.getJDOFields();

	for (int i = 0; i < fieldList.length; i++)
	{
	    JDBCFieldMappingMetadata field = fieldList[i];

	    try {
		// The class must match exactly, so subclasses are skipped.
		if (field.getMappingMetadata().getClass() == OneToOneMappingMetadata.class)
		{
		    OneToOneMappingMetadata map = (OneToOneMappingMetadata) field.getMappingMetadata();

		    if (testElementType("TestOneToOneMapping", pcClass, map.getElementType(), field.getFieldName()))
			wasError = true;

		    // testReference updates wasError directly and returns nothing.
		    testReference(pcClass, field);

		    if (testTypeIsRuntimePersistenceCapable("TestOneToOneMapping", map.getElementType(), field.getFieldName()))
			wasError = true;
		}
	    } catch (Exception e) {
		throw new VerifierException("Verifier exception", e);
	    }
	}

	if (!wasError)
	    ctx.printInfo("TestOneToOneMapping ...ok");
    }

    private void testReference(Class pcClass, JDBCFieldMappingMetadata f)
    {
	OneToOneMappingMetadata fm = null;
	try {
	    fm = (OneToOneMappingMetadata) f.getMappingMetadata();
	} catch (Exception e) {
	    throw new VerifierException("Verifier exception", e);
	}

	SimpleReferenceMetadata[] refList = fm.getReferenceMetadata();

	// Check if at least one reference is defined for each OneToOne field
	if (refList.length == 0)
	{
	    ctx.printError("TestOneToOneMapping: " + "At least one reference must be specified for the mapping: field=" + f.getFieldName());
	    wasError = true;
	    return;
	}

	if (!ctx.isDBTest())	// skip database checks
	    return;

	// Each check result below is written straight into wasError, so a passing check would
	// otherwise clear an earlier error. hadError keeps the value from before the loop, and the
	// finally block ORs it back in on every return path. For example, if testElementType set
	// wasError to true and every table check then passes, wasError still ends true.
	boolean hadError = wasError;
	try {
	for (int i = 0; i < refList.length; i++)
	{
	    SimpleReferenceMetadata sr = refList[i];

	    // SOURCE
	    wasError = testTable("TestOneToOneMapping", pcClass, sr.getDBSourceTable(), f.getFieldName());

	    // A failing check returns at once and leaves wasError true; the remaining checks and
	    // references of this field are skipped.
	    if (wasError)
		return;

	    wasError = testField("TestOneToOneMapping", pcClass, sr.getDBSourceTable(), sr.getDBSourceField(), f.getFieldName());

	    if (wasError)
		return;

	    wasError = testSQLType("TestOneToOneMapping", pcClass, sr.getDBSourceTable(), sr.getDBSourceField(), sr.getSQLType(), f.getFieldName());

	    if (wasError)
		return;

	    // DESTINATION
	    wasError = testTable("TestOneToOneMapping", pcClass, sr.getDBDestinationTable(), f.getFieldName());

	    if (wasError)
		return;

	    wasError = testField("TestOneToOneMapping", pcClass, sr.getDBDestinationTable(), sr.getDBDestinationField(), f.getFieldName());

	    if (wasError)
		return;

	    wasError = testSQLType("TestOneToOneMapping", pcClass, sr.getDBDestinationTable(), sr.getDBDestinationField(), sr.getSQLType(), f.getFieldName());

	    if (wasError)
		return;
	}
	} finally {
	    wasError = wasError || hadError;
	}
    }
}
