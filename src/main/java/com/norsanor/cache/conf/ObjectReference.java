package com.norsanor.cache.conf;

import com.norsanor.cache.CacheException;

import java.io.Serializable;

/**
 * Reference type 0 hard, 1 soft, 2 weak or 3 never, plus named properties. translateType converts
 * in both directions between these ints and the strings used in the XML configuration, and either
 * direction may throw CacheException.
 */
public interface ObjectReference extends Serializable {

  /**
   * Type of Reference
   */
  public static final int TYPE_HARD = 0;

  /**
   * Type of Reference
   */
  public static final int TYPE_SOFT = 1;

  /**
   * Type of Reference
   */
  public static final int TYPE_WEAK = 2;

  /**
   * Type of Reference
   */
  public static final int TYPE_NEVER = 3;

  /**
   * Adds a property to the Configuration.
   *
   * @param configurationProperty the Property
   */
  public void addProperty(final ConfProperty configurationProperty);

  /**
   * @param propName the name of the property
   * @return the Property identified by the name, <code>null</code> if the property cannot be found
   */
  public ConfProperty getProperty(final String propName);

  /**
   * @return the Type of the Reference (TYPE_HARD, TYPE_SOFT, TYPE_WEAK, TYPE_NEVER)
   */
  public int getReferenceType();

  /**
   * @param refType the Type of the Reference (TYPE_HARD, TYPE_SOFT, TYPE_WEAK, TYPE_NEVER)
   */
  public void setReferenceType(int refType);

  /**
   * @param type the Type of the Reference as String (from the XML configuration)
   * @return the Type of the Reference (TYPE_HARD, TYPE_SOFT, TYPE_WEAK, TYPE_NEVER)
   */
  public int translateType(String type)
  throws CacheException;

  /**
   * @param type the Type of the Reference (TYPE_HARD, TYPE_SOFT, TYPE_WEAK, TYPE_NEVER)
   * @return the Type of the Reference as String (from the XML configuration)
   */
  public String translateType(int type)
  throws CacheException;

}
