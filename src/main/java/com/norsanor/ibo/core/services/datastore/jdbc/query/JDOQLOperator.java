package com.norsanor.ibo.core.services.datastore.jdbc.query;

/**
 * The operator definition class.
 *
 */
public interface JDOQLOperator {

  /**
   * Return the  defined jdoql operator.
   *
   * @return the jdoql operator.
   */
  String getJDOQLOperator();

  /**
   * Returns the sql equivalent operator.
   *
   * @return the corresponding operator.
   */
  String getSQLOperator();
}
