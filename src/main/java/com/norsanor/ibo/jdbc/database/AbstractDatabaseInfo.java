/*
 * Base for database descriptions. Its init reflectively creates the result set helper class named
 * by the subclass and hands it the same configuration. Join building falls back to a plain
 * condition, or to an error for the ANSI form. getResultSetInfo returns null until init has run.
 */
package com.norsanor.ibo.jdbc.database;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

public abstract class AbstractDatabaseInfo implements DatabaseInfo
{
  private ResultSetInfo resultSetInfo;

  /**
   * There is no ANSI join by default, so every call throws, and a subclass must override this
   * before any query path reaches it.
   */
  public Object createAnsiLeftOuterJoin(MappingService ms,
                                        ClassMappingService cms,
                                        Collection tables,
                                        Collection filterSegments,
                                        IntermediateQuery iql)
  {
    throw new RuntimeException("unexpected: unhandled createAnsiLeftOuterJoin");
  }

  /**
   * Both table names are ignored and the field names are joined by the operator, so "a.id", "=",
   * "b.aid" gives "a.id=b.aid", with no outer join marker added.
   */
  public String createLeftOuterJoin(String tableLeft,
                                    String fieldLeft,
                                    String operator,
                                    String tableRight,
                                    String fieldRight)
  {
    return new StringBuffer().append(fieldLeft)
                             .append(operator)
                             .append(fieldRight)
                             .toString();
  }


  public final ResultSetInfo getResultSetInfo()
  {
    return resultSetInfo;
  }

  /**
   * Must name a ResultSetInfo class with an accessible no-argument constructor, or init fails.
   */
  protected abstract Class getResultSetInfoClass();

  public void init(DatabaseSupportConfiguration databaseSupportConfiguration)
  {
    Class rsInfoClass = getResultSetInfoClass();
    try
    {
      // A class that is not a ResultSetInfo fails the cast with ClassCastException, and the catch
      // below wraps that too.
      resultSetInfo = (ResultSetInfo) rsInfoClass.newInstance();
    }
    catch (Exception e)
    {
      // Any creation failure is rethrown as a runtime exception that carries the cause and the
      // class name.
      throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC",
                                                    "[IBO#9102]",
                                                    e,
                                                    "cannot create instance for result set info class " + rsInfoClass.getName());
    }
    // This runs only after creation succeeds, so the helper receives the same configuration as
    // this object.
    resultSetInfo.init(databaseSupportConfiguration);
  }
}
