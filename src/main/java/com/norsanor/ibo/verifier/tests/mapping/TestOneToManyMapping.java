/*
 * Verifies one-to-many mappings of the class in ctx. For each field whose mapping class is exactly
 * OneToManyMappingMetadata, runTest checks the result type and element type class, the join
 * references, the inverse field of a bidirectional mapping, and that the element type is
 * persistence capable at runtime. Problems are printed through ctx.printError and recorded in the
 * inherited wasError flag, which this class only ever sets to true and never clears. The ok line
 * appears only when no check set the flag. Any exception raised by a check ends the whole run as a
 * VerifierException.
 */
package com.norsanor.ibo.verifier.tests.mapping;

import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OneToManyMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SimpleReferenceMetadata;
import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.util.StringUtils;

import java.lang.reflect.Field;

public class TestOneToManyMapping extends AbstractMappingTest
{

    public TestOneToManyMapping() {
	}

    public void runTest() throws VerifierException
    {
	Class pcClass = ctx.getPCClass();

	JDBCFieldMappingMetadata[] fieldList = ctx.getJDOFields();

	for (int i = 0; i < fieldList.length; i++)
	{
	    JDBCFieldMappingMetadata field = fieldList[i];

	    try {
		// The class must match exactly, so subclasses of OneToManyMappingMetadata are not checked.
		if (field.getMappingMetadata().getClass() == OneToManyMappingMetadata.class)
		{
		    OneToManyMappingMetadata map = (OneToManyMappingMetadata) field.getMappingMetadata();

		    if (testElementType("TestOneToManyMapping", pcClass, map.getResultType(), field.getFieldName()))
			wasError = true;

		    if (testElementTypeClass("TestOneToManyMapping", pcClass, field, field.getFieldName()))
			wasError = true;

		    // testReference and testBidiFieldExists set wasError themselves instead of returning a
		    // result, so their calls need no surrounding if.
		    testReference(pcClass, field);

		    testBidiFieldExists(pcClass, field);

		    if (testTypeIsRuntimePersistenceCapable("TestOneToManyMapping", map.getElementType(), field.getFieldName()))
			wasError = true;
		}
	    } catch (Exception e) {
		throw new VerifierException("Verifier error", e);
	    }
	}

	if (!wasError)
	    ctx.printInfo("TestOneToManyMapping ...ok");
    }

    private void testReference(Class pcClass, JDBCFieldMappingMetadata f)
    {
	OneToManyMappingMetadata fm = null;
	try {
	    fm = (OneToManyMappingMetadata) f.getMappingMetadata();
	} catch (Exception e) {
	    throw new VerifierException("Verifier error", e);
	}

	SimpleReferenceMetadata[] refList = fm.getReferenceMetadata();

	// Check if at least one reference is defined for each OneToMany field
	if (refList.length == 0)
	{
	    ctx.printError("TestOneToManyMapping: " + "At least one reference must be specified for the mapping: field=" + f.getFieldName());
	    wasError = true;
	    return;
	}

	// The empty-reference check above applies to every run, but the table, column and type checks
	// below need a database test.
	if (!ctx.isDBTest())	// skip database checks
	    return;

	// Each reference is checked on the source side and then the destination side, in the order
	// table, field, SQL type. The first failure returns at once, so later checks and later
	// references of this field are not reported in this run.
	for (int i = 0; i < refList.length; i++)
	{
	    SimpleReferenceMetadata sr = refList[i];

	    // SOURCE
	    boolean refError = testTable("TestOneToManyMapping", pcClass, sr.getDBSourceTable(), f.getFieldName());

	    if (refError)
	    {
		wasError = true;
		return;
	    }

	    refError = testField("TestOneToManyMapping", pcClass, sr.getDBSourceTable(), sr.getDBSourceField(), f.getFieldName());

	    if (refError)
	    {
		wasError = true;
		return;
	    }

	    // Both the source and the destination column are compared against the single SQL type
	    // stored on the reference.
	    refError = testSQLType("TestOneToManyMapping", pcClass, sr.getDBSourceTable(), sr.getDBSourceField(), sr.getSQLType(), f.getFieldName());

	    if (refError)
	    {
		wasError = true;
		return;
	    }

	    // DESTINATION
	    refError = testTable("TestOneToManyMapping", pcClass, sr.getDBDestinationTable(), f.getFieldName());

	    if (refError)
	    {
		wasError = true;
		return;
	    }

	    refError = testField("TestOneToManyMapping", pcClass, sr.getDBDestinationTable(), sr.getDBDestinationField(), f.getFieldName());

	    if (refError)
	    {
		wasError = true;
		return;
	    }

	    refError = testSQLType("TestOneToManyMapping", pcClass, sr.getDBDestinationTable(), sr.getDBDestinationField(), sr.getSQLType(), f.getFieldName());

	    if (refError)
	    {
		wasError = true;
		return;
	    }

	}
    }

    private void testBidiFieldExists(Class pcClass, JDBCFieldMappingMetadata f)
    {
	OneToManyMappingMetadata fm = null;
	try {
	    fm = (OneToManyMappingMetadata) f.getMappingMetadata();
	} catch (Exception e) {
	    throw new VerifierException("Verifier error", e);
	}
	
	String inverseField = fm.getInverse();

	if (StringUtils.isEmpty(inverseField))	// no inverse specified. It is a uni directional reference.
	    return;

	// The inverse field is looked up on the element class, not on pcClass, because it lives on the
	// other side of the relation.
	Class elementClass = fm.getElementType();

	try {
	    // A null result and an exception from findField are treated the same way: both print one
	    // message saying the inverse field is missing, and both set wasError.
	    Field fie = JDOUtilities.findField(elementClass, inverseField);
	    if (fie != null)
		return;
	    else
	    {
		ctx.printError("TestOneToManyMapping: " + "Field " + inverseField + " was not found in class " + elementClass + " in a bidirectional mapping");
		wasError = true;
	    }
	} catch (Exception ex) {
	    ctx.printError("TestOneToManyMapping: " + "Field " + inverseField + " was not found in class " + elementClass + " in a bidirectional mapping");
	    wasError = true;
	}
    }
}
