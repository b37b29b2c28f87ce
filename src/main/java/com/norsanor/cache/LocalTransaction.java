package com.norsanor.cache;

/**
 * Begin, commit and rollback all act on the transaction bound to the calling thread.
 */
public interface LocalTransaction {
  /**
   * start a transaction associated with the current Thread
   */
  public void begin();

  /**
   * commits the transaction associated with the current Thread
   */
  public void commit();

  /**
   * rolls the transaction associated with the current Thread back
   */
  public void rollback();
}
