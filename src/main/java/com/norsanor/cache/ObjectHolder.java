package com.norsanor.cache;

import java.io.Serializable;

/**
 * Serializable contract exposing an object's id and its class.
 */
public interface ObjectHolder extends Serializable {

  public Object getObjectId();

  public Class getObjectClass();
}
