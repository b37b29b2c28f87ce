package com.norsanor.cache;

/**
 * Access states of a local object: 0 read, 1 read/write, 2 committed.
 */
public interface CachedObjectState {

  /**
   * read access of the local object
   */
  public static final int STATE_R = 0;

  /**
   * read/write access of the local object
   */
  public static final int STATE_RW = 1;

  /**
   * committed state of the local object
   */
  public static final int STATE_COMMITTED = 2;
}
