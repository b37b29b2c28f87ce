package com.norsanor.ibo.verifier.tests;

import com.norsanor.ibo.verifier.TestContext;
import com.norsanor.ibo.verifier.VerifierException;

/**
 * Interface of a test case.
 */
public interface TestCase {
  /**
   * This method is called before any test is run. It allows if necessary some pre processing
   * before the test starts.
   * 
   * @param ctx
   * @throws VerifierException
   */
  public abstract void setUp(TestContext ctx) throws VerifierException;

  /**
   * Runs the test.<p> Any deviation from iabos metadata model is signaled as an error. Any
   * features of the metadata model that is not supported is signaled as warning.
   * 
   * @throws VerifierException
   */
  public abstract void runTest() throws VerifierException;

  /**
   * This method is called after the test run is done. It is executed even if there was any
   * error. It allows if necessary some post processing before exit.
   * 
   * @throws VerifierException
   */
  public abstract void tearDown() throws VerifierException;
}
