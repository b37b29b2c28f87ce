package com.norsanor.util;

/**
* The common interface that allows nested exceptions to be tied together
*/
public interface NestingException {

  /**
   * Return the Throwable (if any) that this exception wraps
   */
  public Throwable getNestedThrowable();
}
