package com.norsanor.ibo.verifier.tests.base;

import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.ibo.verifier.tests.AbstractTestCase;

/**
 * Tests, if there is a table name declared in the jdo file.
 */
public class DefaultTable extends AbstractTestCase  {
  private static final String TEST_NAME = "DefaultTable";

  /* (non-Javadoc)
   * @see com.norsanor.ibo.verifier.tests.TestCase#runTest()
   */
  public void runTest() throws VerifierException   {
    String tableName = ctx.getClassMetadata().getDBTableName();

    // A null, empty or whitespace-only name counts as missing. This only prints an error; it does
    // not throw.
    if (tableName == null || tableName.trim().length() == 0) {
      ctx.printError(TEST_NAME+": No default table name specified.");
	}
    else {
      ctx.printInfo(TEST_NAME + " ...ok");
    }
  }
}
