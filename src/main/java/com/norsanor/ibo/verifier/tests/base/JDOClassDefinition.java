package com.norsanor.ibo.verifier.tests.base;

import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.ibo.verifier.tests.AbstractTestCase;

/**
 * Tests, if the class in the persistence.jdo file can be loaded by the class loader.
 */
public class JDOClassDefinition extends AbstractTestCase {

  /* (non-Javadoc)
   * @see com.norsanor.ibo.verifier.tests.TestCase#runTest()
   */
  public void runTest() throws VerifierException  {
    // test, if the class for the PersistenceCapable class
    // exists in the CLASSPATH
    ctx.getPCClass();
    // The ok message follows whenever getPCClass returns without throwing. Its return value is not
    // used.
    ctx.printInfo("JDOClassDefinition ...ok");
  }
}
