/*
 * Checks, for each field that has exchange operation metadata, that the named class loads through
 * the tool class loader and implements the jdbc ExchangeOperation interface. testExchangeOperation
 * reports each problem and sets the inherited wasError field, which runTest reads at the end to
 * decide whether to print the ok line.
 */
package com.norsanor.ibo.verifier.tests.misc;

import com.norsanor.dev.DevUtils;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ExchangeOperationMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.ibo.verifier.tests.mapping.AbstractMappingTest;

/**
 This test verifies that the exchange operation class is correct.
 */

public class ExchangeOperation  extends AbstractMappingTest {

  public void runTest() throws VerifierException {

    JDBCFieldMappingMetadata[] fieldList = ctx.getJDOFields();

    try {
      for (int i = 0; i < fieldList.length; i++) {
        JDBCFieldMappingMetadata field = fieldList[i];

        ExchangeOperationMetadata emd = field.getExchangeOperationMetadata();
        // Fields without exchange operation metadata are skipped.
        if (emd != null) {
          testExchangeOperation(field, emd);
        }
      }
    }  catch (Exception e) {
      throw new VerifierException("Verifier exception", e);
    }

    if (!wasError) {
      ctx.printInfo("ExchangeOperation ...ok");
    }
  }

  private void testExchangeOperation(JDBCFieldMappingMetadata field, ExchangeOperationMetadata emd) {
    String className = emd.getClassName();
    try {
      Class c = ctx.getToolClassLoader().loadClass(className);
      // A class that loads but lacks the interface gets a different error from a class that cannot
      // be found.
      if (!DevUtils.implementsInterface(c, com.norsanor.ibo.jdbc.ExchangeOperation.class)) {
        ctx.printError("ExchangeOperation: in field: " + field.getFieldName()  + ": class doesn't implement the ExchangeOperation interface - " + className);
        wasError = true;
      }
    } catch (ClassNotFoundException ex) {
      // The exception is caught here, so one missing class is reported and the loop in runTest
      // goes on to the next field.
      ctx.printError("ExchangeOperation: in field: " + field.getFieldName()  + ": exchange operation class not found: " + className);
      wasError = true;
    }
  }
}
