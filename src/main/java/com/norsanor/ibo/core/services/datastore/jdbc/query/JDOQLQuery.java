package com.norsanor.ibo.core.services.datastore.jdbc.query;

/**
 * Provides usefull additional features to the traditional JDO Query.
 *
 */
public interface JDOQLQuery extends ExtQuery {
  /**
   * Empty fetch group.
   */
  int FETCHGROUP_EMPTY = 0;

  /**
   * The default fetch group.
   */
  int FETCHGROUP_DEFAULT = 1;

  /**
   * Add a field attribute belonging to the given fetch group and set the whether the incomplete fetch group shall be allowed in any case or not.
   * @param attribute the attribute path (can be compond e.g., a.b.c.d)
   * @param allowIncomplete allow or disalow incomplete fetch groups.
   */
  void addFetchGroupAttribute(final String attribute, final boolean allowIncomplete);

  /**
   * Add a field attribute to the fetch group.
   *
   * @param attribute the path to the attribute.
   */
  void addFetchGroupAttribute(final String attribute);

  /**
   * Set the SQL hint value. When set this hint value will be printed after the SELECT word in the result
   * SELECT statement of this query.
   *
   * @param sqlHint the SQL hint to place in the result query.
   */
  void setSQLHint(final String sqlHint);

  /**
   * Set the SQL fetch clause. When set this string will be printed at the end of this query (SELECT statement).
   *
   * @param sqlFetchClause the fetch clause to place in the result query.
   */
  void setSQLFetchClause(final String sqlFetchClause);

  /**
   * Set the optimize for query clause.
   *
   * @param sqlOfc string.
   */
  void setSQLOptimizeForClause(final String sqlOfc);

  /**
   * Set the usage of a distinct modifier with the result set.
   * Consider that the SQL optimization is used on the queries.
   *
   * @param useDistinct true for using the DISTINCT modifier on the results.
   */
  void setUseDistinct(final boolean useDistinct);

  /**
   * Forces to use only the cache as result set. Can be used in situatuion where the DB
   * is dead for maintenance or when left part fetch is intensively used on a very
   * rarely changed DB.
   *
   * @param useCacheOnly true for use only the cache and without any call to the DB.
   */
  void setUseCacheOnly(final boolean useCacheOnly);

  /**
   * Returns if the parameter <code>setUseCacheOnly(boolean)</code> is set to true.
   *
   * @return true if the parameter is set.
   */
  boolean isUseCacheOnly();

  /**
   * If this query use field selection (classes having some Fetch Group attributes and the "includeFetchGroupFields" is set to true) 
   * then its allowed the result of allwayas incomplete instances.
   *
   * @param allow true if the results are allway incomplete regarding the object state caried by the column selection in the SQL statement.
   */
  void setAllowIncompleteFetchGroups(final boolean allow);

  /**
   * True when the individual fetch group specifies the allowed incompleteness (the above flag).
   *
   * @return true if the fetch group specifies this option (this flag is not considered).
   */
  boolean isAllowIncompleteFetchGroups();
}
