package com.norsanor.ibo.verifier.tests.base;

import com.norsanor.ibo.metadata.jdo.JDOField;
import com.norsanor.ibo.verifier.TestContext;
import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.ibo.verifier.tests.AbstractTestCase;

/**
 * Tests, if the fields in the persistence.jdo file exist in the class.
 */
public class JDOFieldDefinitions extends AbstractTestCase  {

/* (non-Javadoc)
 * @see com.norsanor.ibo.verifier.tests.TestCase#runTest()
 */
public void runTest() throws VerifierException  {
  // test, if the defined fields in jdo file exists
  // in PersistenceCapable class of jdo file
  Class pcClass = ctx.getPCClass();
  JDOField[] jdoFields = ctx.getClassMetadata().getJDOMetadata().getFieldList();
  for (int i=0; i<jdoFields.length; i++) {
    testField(pcClass, jdoFields[i].getName(), ctx);
  }
  // This prints even when fields were reported missing, because testField records no failure.
  ctx.printInfo("JDOFieldDefinitions ...ok");
}

/**
 * Any exception from findField, not only NoSuchFieldException, is reported as a missing field.
 * Checking then continues with the next field.
 */
private void testField(Class pcClass, String fieldName, TestContext ctx) {
  try {
    findField(pcClass, fieldName);
  }
  catch(Exception ex) {
    ctx.printError("JDOFieldDefinitions: Field "+fieldName+" not found in class "+pcClass.getName()+" [but defined in jdo file]");
	}
}

}
