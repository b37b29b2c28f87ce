package com.norsanor.cache.conf;

import java.io.Serializable;

/**
 * A named setting whose value can be replaced.
 */
public interface ConfProperty extends Serializable {

  /**
   * @return the name of the property
   */
  public String getName();

  /**
   * @param value the value of the property
   */
  public void setValue(Object value);

  /**
   * @return the value of the property
   */
  public Object getValue();
}
