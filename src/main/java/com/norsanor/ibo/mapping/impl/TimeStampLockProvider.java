package com.norsanor.ibo.mapping.impl;

import com.norsanor.ibo.mapping.LockProvider;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

import javax.jdo.spi.PersistenceCapable;

/**
 * Optimistic lock provider whose lock value is the time of the last write. It is the default
 * provider ("default" and "timestamp").
 */
public class TimeStampLockProvider implements LockProvider {

  /**
   * The provider takes no properties; it also works when init is never called.
   */
  public void init(Properties props) {
  }

  /**
   * The next value is the current time, whatever the original value was.
   */
  public Object getNextValue(PersistenceCapable pc, Object originalValue) {
    return new Timestamp(System.currentTimeMillis());
  }

  public int getSQLType() {
    return Types.TIMESTAMP;
  }

  public Class getJavaType() {
    return Timestamp.class;
  }
}
