/*
 * Produces the next lock value for an object from its original value, and reports the value's SQL
 * and Java types.
 */
package com.norsanor.ibo.mapping;

import java.util.Properties;

import javax.jdo.JDODataStoreException;
import javax.jdo.spi.PersistenceCapable;

public interface LockProvider
{
  void init(Properties props);

  Object getNextValue(PersistenceCapable oid, Object originalValue) throws JDODataStoreException;

  int getSQLType();

  Class getJavaType();
}
