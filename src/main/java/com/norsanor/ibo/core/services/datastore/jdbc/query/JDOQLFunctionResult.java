package com.norsanor.ibo.core.services.datastore.jdbc.query;

import java.util.List;

/**
 * JDOQL query function result representation.
 *
 */
public class JDOQLFunctionResult {
  /** the result of the fucntion as an sql string. */
  private String sqlString;

  /** the function parameters. */
  private List queryParameters;

  /**
   * Set sqlString.
   *
   * @param sqlString as string.
   */
  public void setSQLString(final String sqlString) {
    this.sqlString = sqlString;
  }

  /**
   * Get sqlString.
   *
   * @return the sqlString.
   */
  public String getSQLString() {
    return sqlString;
  }

  /**
   * Set queryParameters.
   *
   * @param queryParameters as java.util.List.
   */
  public void setQueryParameters(final List queryParameters) {
    // The list is stored as given, not copied. It stays null for results that never set it, such
    // as upper and lower.
    this.queryParameters = queryParameters;
  }

  /**
   * Get queryParameters.
   *
   * @return the queryParameters.
   */
  public List getQueryParameters() {
    return queryParameters;
  }
}
