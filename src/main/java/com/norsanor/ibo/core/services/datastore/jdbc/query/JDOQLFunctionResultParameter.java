package com.norsanor.ibo.core.services.datastore.jdbc.query;

import com.norsanor.ibo.core.services.datastore.jdbc.NamedParameter;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.JDBCTypeFactory;

/**
 * A value bound for the ? that a JDOQL function writes into its SQL, e.g. "%abc%" for
 * contains("abc"). It has no name; the SQL type follows the Java type set with setType.
 */
public class JDOQLFunctionResultParameter implements NamedParameter {

  /** the bound value. */
  private Object value;

  /** the Java type of the value. */
  private Class type;

  /**
   * Construct a parameter holding this value.
   *
   * @param value the value to bind.
   */
  public JDOQLFunctionResultParameter(final Object value) {
    this.value = value;
  }

  /**
   * Set the Java type of the value.
   *
   * @param type the Java type, e.g. String.
   */
  public void setType(final Class type) {
    this.type = type;
  }

  /**
   * Always null: the value is bound by position.
   *
   * @return null.
   */
  public String getName() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public Object getValue() {
    return value;
  }

  /**
   * The java.sql.Types code of the Java type; Integer.MAX_VALUE when the type is not set or not
   * known.
   *
   * @return the sql type.
   */
  public int getType() {
    return JDBCTypeFactory.getInstance().getSQLType(type);
  }

  /**
   * {@inheritDoc}
   */
  public String toString() {
    return "" + value;
  }
}
