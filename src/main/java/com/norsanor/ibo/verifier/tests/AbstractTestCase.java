package com.norsanor.ibo.verifier.tests;

import com.norsanor.ibo.verifier.TestContext;
import com.norsanor.ibo.verifier.VerifierException;

import java.lang.reflect.Field;

public abstract class AbstractTestCase implements TestCase {
  protected TestContext ctx;
  protected boolean wasError;

  public void setUp(TestContext context)  throws VerifierException {
  ctx = context;
}
  public abstract void runTest()  throws VerifierException ;
/* (non-Javadoc)
 * @see com.norsanor.ibo.verifier.tests.TestCase#tearDown()
 */
  public void tearDown()  throws VerifierException {
  }

  /**
   * Searches c, then each superclass in turn. A declared field of any access is made accessible;
   * otherwise a public field from getField is returned.
   */
  public static Field findField(Class c, String fieldName) throws NoSuchFieldException {
    if (c == null) {
      throw new NoSuchFieldException("class=null; field="+fieldName);
    }

    try {
      Field m = c.getDeclaredField(fieldName);
      m.setAccessible(true);
      return m;
    }
    catch (NoSuchFieldException e) {
      try {
        // if the field is not defined in this class, we assume it is public and we
        // find it this way.
        return c.getField(fieldName);
      }
      catch(NoSuchFieldException e2) {
        // After Object, getSuperclass returns null, and the null check above ends the search with
        // NoSuchFieldException.
        return findField(c.getSuperclass(), fieldName);
      }
    } 
  }
}
