package com.norsanor.cache;

/**
 * Supplies copies of objects through clone(Object), independent of Object.clone.
 */
public interface CloneFactory {

  /**
   * @param object the Object that needs to be cloned
   * @return a Clone of the Object
   */
  public Object clone(Object object);
}
