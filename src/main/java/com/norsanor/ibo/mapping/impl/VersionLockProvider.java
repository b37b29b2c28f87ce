package com.norsanor.ibo.mapping.impl;

import com.norsanor.ibo.mapping.LockProvider;

import java.sql.Types;
import java.util.Properties;

import javax.jdo.spi.PersistenceCapable;

/**
 * Optimistic lock provider that counts versions ("version"). The lock column is an INTEGER.
 */
public class VersionLockProvider implements LockProvider {

  /**
   * The provider takes no properties; it also works when init is never called.
   */
  public void init(Properties props) {
  }

  /**
   * The next value is the original one plus one; an instance without a version yet gets 1. The
   * original may come back from the datastore as any Number type.
   */
  public Object getNextValue(PersistenceCapable pc, Object originalValue) {
    if (originalValue == null) {
      return new Integer(1);
    }
    return new Integer(((Number) originalValue).intValue() + 1);
  }

  public int getSQLType() {
    return Types.INTEGER;
  }

  public Class getJavaType() {
    return Integer.class;
  }
}
