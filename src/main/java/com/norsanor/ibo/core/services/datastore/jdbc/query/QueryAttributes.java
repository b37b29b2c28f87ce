package com.norsanor.ibo.core.services.datastore.jdbc.query;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;

/**
 * The query attributes implementation. This class is a dataholder for the
 * complete query instance i.e. the union of the implemented ExtQuery features
 * and the corresponding implementation of the JDBCQuery driver. The attribute
 * holds also the query filter object that contain the compilation of the two.
 * <p>
 *
 */
public class QueryAttributes {
  /** the intermediate query as a result of the parsing JDO Query.
   *
   * @clientCardinality 0..1
   */
  private IntermediateQuery intermediateQuery;

  /** The usage of a distinct modifier with the result set. */
  private boolean useDistinct;

  /** The SQL hint clause. */
  private String sqlHint;

  /** The SQL fetch clause. */
  private String sqlFetchClause;

  /** The optimize for query clause. */
  private String sqlOptimizeForClause;

  /** The size of the result on every fetch to the DB. */
  private int fetchSize;


  /**
   * Constructor for QueryAttributes.
   *
   * @param intermediateQuery the result of the parser.
   */
  public QueryAttributes(final IntermediateQuery intermediateQuery) {
    // The intermediate query is fixed at construction; this class has no setter for it.
    this.intermediateQuery = intermediateQuery;
  }

  /**
   * Returns the intermediate query.
   *
   * @return the intermediate query.
   */
  public IntermediateQuery getIntermediateQuery() {
    return intermediateQuery;
  }

  /**
   * Set the SQL hint value. When set this hint value will be printed after the
   * SELECT word in the result SELECT statement of this query.
   *
   * @param sqlHint the SQL hint to place in the result query.
   */
  public void setSQLHint(final String sqlHint) {
    // The hint, fetch clause and optimize-for clause start as null and are stored exactly as
    // given.
    this.sqlHint = sqlHint;
  }

  /**
   * Returns the SQL hint clause.
   *
   * @return a string representing the SQL hint.
   */
  public String getSQLHint() {
    return sqlHint;
  }

  /**
   * Set the SQL fetch clause. When set this string will be printed at the end
   * of this query (SELECT statement).
   *
   * @param fetchClause the fetch clause to place in the result query.
   */
  public void setSQLFetchClause(final String fetchClause) {
    sqlFetchClause = fetchClause;
  }

  /**
   * Returns the SQL fetch clause.
   *
   * @return a string representing the SQL fetch clause.
   */
  public String getSQLFetchClause() {
    return sqlFetchClause;
  }

  /**
   * Set the optimize for query clause.
   *
   * @param optForClause the optimize for statement of the resulte SQL.
   */
  public void setSQLOptimizeForClause(final String optForClause) {
    sqlOptimizeForClause = optForClause;
  }

  /**
   * Returns the optimize for clause.
   *
   * @return a string representation of the optimize for clause.
   */
  public String getSQLOptimizeForClause() {
    return sqlOptimizeForClause;
  }

  /**
   * Set the usage of a distinct modifier with the result set. Consider that the
   * SQL otptimization is used on the queries.
   *
   * @param distinct true for using the DISTINCT modifier on the results.
   */
  public void setUseDistinct(final boolean distinct) {
    // Defaults to false when never set.
    useDistinct = distinct;
  }

  /**
   * Return the distinct modifier.
   *
   * @return true if the DISTINCT modifier is used.
   */
  public boolean isUseDistinct() {
    return useDistinct;
  }

  /**
   * Set the size of the result set for every fetch from the DB.
   *
   * @param fetchSize the fetch size.
   */
  public void setFetchSize(final int fetchSize) {
    // Defaults to 0 when never set. There is no range check here, so any int, including a negative
    // one, is stored as given.
    this.fetchSize = fetchSize;
  }

  /**
   * Return the fetch size.
   *
   * @return the fetch size.
   */
  public int getFetchSize() {
    return fetchSize;
  }
}
