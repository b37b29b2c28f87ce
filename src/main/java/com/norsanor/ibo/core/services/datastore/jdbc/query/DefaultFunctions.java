/*
 * Builds the fixed set of JDOQL string functions, each of which turns a call into an SQL fragment
 * plus its bind parameters. contains, startsWith, endsWith and pattern share one path: the Mapping
 * overload resolves the mapped column to "tableId.field" from the navigation point, then hands it
 * to the String overload. That overload emits "<column> like ?" and binds the second argument,
 * adding the "%" wildcard operator where needed. upper and lower ignore the mapping, check that
 * they get a single String argument, and inline it into an SQL function call with no parameters.
 * The instances hold no fields and sit in one static array shared by all callers. The filter
 * manager passed in must define the LIKE and STRING_PATTERN_ALL operators.
 */
package com.norsanor.ibo.core.services.datastore.jdbc.query;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLTable;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * This file purpose is to define the default functions available in IBO.
 * Each function will be only one instance.
 */
public class DefaultFunctions {
  /**
   * Returns all the default defined functions.
   *
   * @return the array of the system defined functions.
   */
  public static JDOQLFunction[] getDefaultFunctions() {
    // Returns the same static array on every call, not a copy. A caller that writes into it
    // changes what later callers get, such as each filter manager built by
    // newDefaultFilterManager.
    return dfn;
  }

  /**
   * One instance per function class. Every getName value here is distinct, which matters because
   * the filter manager keys functions by name in a map, so a repeated name would replace the
   * earlier entry.
   */
  private static JDOQLFunction[] dfn = new JDOQLFunction[] { 
      new FN_contains(), 
      new FN_pattern(), 
      new FN_startsWith(), 
      new FN_endsWith(), 
      new FN_upper() , 
      new FN_lower() };
  
  /**
   * <code>contains</code> function.
   *
   */
  private final static class FN_contains implements JDOQLFunction {
    /**
     * {@inheritDoc}
     */
    public final String getName() {
      // This string is the key under which JDOQLFilterManager.addFunction stores the instance, so
      // the name given to getFunction must match it exactly.
      return "contains";
    }

    /**
     * {@inheritDoc}
     */
    public final JDOQLFunctionResult prepareFunction(final JDOQLFilterManager fm,
                                                     final ClassMappingService cms,
                                                     final Mapping m,
                                                     final IQLNavPoint navPoint,
                                                     final List args) {
      // The cast requires a JDBC field mapping; any other Mapping type throws ClassCastException
      // here, before any SQL is built.
      final JDBCFieldMapping afm = (JDBCFieldMapping) m;
      // Finds the SQL table reference for the column's table as seen from this navigation point;
      // its table id is what qualifies the column below.
      final SQLTable tableRef = navPoint.getIQL().getSQLNavigationFactory().lookupEntity(navPoint, afm.getTableName());
      // Qualifies the column with the table id, e.g. table id "t1" and field "NAME" give
      // "t1.NAME", which becomes the left term of the LIKE.
      final String lt = new StringBuffer(64).append(tableRef.getTableId()).append(".").append(afm.getTableFieldName()).toString();
      return prepareFunction(fm, cms, lt, navPoint, args);
    }

    /**
     * {@inheritDoc}
     */
    public final JDOQLFunctionResult prepareFunction(final JDOQLFilterManager fm,
                                                     final ClassMappingService cms,
                                                     final String leftTerm,
                                                     final IQLNavPoint navPoint,
                                                     final List args) {
      // With the default operators the SQL becomes the left term plus " like ?", e.g. "t1.NAME
      // like ?". The single placeholder is filled by the one entry this method puts in paramList.
      final JDOQLFunctionResult fr = new JDOQLFunctionResult();
      // assume exactly 2 args on the list
      fr.setSQLString(new StringBuffer(64)
      .append(leftTerm)
      .append(" ").append(fm.getOperator("LIKE").getSQLOperator()).append(" ?").toString());
      final List paramList = new ArrayList();
      // Only index 1 is read, as the searched value, and index 0 is ignored. A list with fewer
      // than two elements throws IndexOutOfBoundsException here.
      final Object arg = args.get(1);
      // A declared query parameter gets its value only at execution time, so the wildcards are
      // stored as pre and post text on the passed-in object. JDOQLParameter.getValue adds them
      // around a String value, so "abc" binds as "%abc%".
      if (arg instanceof JDOQLParameter) {
        final JDOQLParameter tmp = (JDOQLParameter) arg;
        tmp.setPreText(fm.getOperator("STRING_PATTERN_ALL").getSQLOperator());
        tmp.setPostText(fm.getOperator("STRING_PATTERN_ALL").getSQLOperator());
        paramList.add(tmp);
      }
      else {
        // A literal argument is wrapped right away through its string form, so "abc" gives the
        // bound value "%abc%".
        final JDOQLFunctionResultParameter resultParam = new JDOQLFunctionResultParameter(new StringBuffer(64)
          .append(fm.getOperator("STRING_PATTERN_ALL").getSQLOperator())
          .append(arg)
          .append(fm.getOperator("STRING_PATTERN_ALL").getSQLOperator()).toString());
        // The type is set to String whatever the argument's class, because the bound value was
        // built as text.
        resultParam.setType(String.class);
        paramList.add(resultParam);
      }
      fr.setQueryParameters(paramList);
      return fr;
    }
  }

  /**
   * <code>startsWith</code> function.
   *
   */
  private final static class FN_startsWith implements JDOQLFunction {
    /**
     * {@inheritDoc}
     */
    public final String getName() {
      return "startsWith";
    }

    /**
     * {@inheritDoc}
     */
    public final JDOQLFunctionResult prepareFunction(final JDOQLFilterManager fm,
                                                     final ClassMappingService cms,
                                                     final Mapping m,
                                                     final IQLNavPoint navPoint,
                                                     final List args) {
      // Same column resolution as in contains: cast, table lookup from the navigation point, then
      // "tableId.field" is passed to the String overload.
      final JDBCFieldMapping afm = (JDBCFieldMapping) m;
      final SQLTable tableRef = navPoint.getIQL().getSQLNavigationFactory().lookupEntity(navPoint, afm.getTableName());
      final String lt = new StringBuffer(64).append(tableRef.getTableId()).append(".").append(afm.getTableFieldName()).toString();
      return prepareFunction(fm, cms, lt, navPoint, args);
    }

    /**
     * {@inheritDoc}
     */
    public final JDOQLFunctionResult prepareFunction(final JDOQLFilterManager fm,
                                                     final ClassMappingService cms,
                                                     final String leftTerm,
                                                     final IQLNavPoint navPoint,
                                                     final List args) {
      final JDOQLFunctionResult fr = new JDOQLFunctionResult();
      // assume exactly 2 args on the list
      fr.setSQLString(new StringBuffer(64)
      .append(leftTerm)
      .append(" ").append(fm.getOperator("LIKE").getSQLOperator()).append(" ?").toString());
      final List paramList = new ArrayList();
      final Object arg = args.get(1);
      if (arg instanceof JDOQLParameter) {
        final JDOQLParameter tmp = (JDOQLParameter) arg;
        // Only post text is set, so a value "abc" binds as "abc%". The pre text keeps whatever the
        // parameter already held, which is empty for a new JDOQLParameter.
        tmp.setPostText(fm.getOperator("STRING_PATTERN_ALL").getSQLOperator());
        paramList.add(tmp);
      }
      else {
        // assume string parameter
        final JDOQLFunctionResultParameter resultParam = new JDOQLFunctionResultParameter(new StringBuffer(64)
          .append(arg)
          .append(fm.getOperator("STRING_PATTERN_ALL").getSQLOperator()).toString());
        // A literal "abc" has already been turned into "abc%" above, so the column must begin with
        // it.
        resultParam.setType(String.class);
        paramList.add(resultParam);
      }
      fr.setQueryParameters(paramList);
      return fr;
    }
  }
  
  
  /**
   * <code>endsWith</code> function.
   *
   */
  private final static class FN_endsWith implements JDOQLFunction {
    /**
     * {@inheritDoc}
     */
    public final String getName() {
      return "endsWith";
    }

    /**
     * {@inheritDoc}
     */
    public final JDOQLFunctionResult prepareFunction(final JDOQLFilterManager fm,
                                                     final ClassMappingService cms,
                                                     final Mapping m,
                                                     final IQLNavPoint navPoint,
                                                     final List args) {
      // Same column resolution as in contains, feeding "tableId.field" to the String overload.
      final JDBCFieldMapping afm = (JDBCFieldMapping) m;
      final SQLTable tableRef = navPoint.getIQL().getSQLNavigationFactory().lookupEntity(navPoint, afm.getTableName());
      final String lt = new StringBuffer(64).append(tableRef.getTableId()).append(".").append(afm.getTableFieldName()).toString();
      return prepareFunction(fm, cms, lt, navPoint, args);
    }

    /**
     * {@inheritDoc}
     */
    public final JDOQLFunctionResult prepareFunction(final JDOQLFilterManager fm,
                                                     final ClassMappingService cms,
                                                     final String leftTerm,
                                                     final IQLNavPoint navPoint,
                                                     final List args) {
      final JDOQLFunctionResult fr = new JDOQLFunctionResult();
      // assume exactly 2 args on the list
      fr.setSQLString(new StringBuffer(64)
      .append(leftTerm)
      .append(" ").append(fm.getOperator("LIKE").getSQLOperator()).append(" ?").toString());
      final List paramList = new ArrayList();
      final Object arg = args.get(1);
      if (arg instanceof JDOQLParameter) {
        final JDOQLParameter tmp = (JDOQLParameter) arg;
        // Only pre text is set, so a value "abc" binds as "%abc", matching columns that end with
        // it; the post text is left as it was.
        tmp.setPreText(fm.getOperator("STRING_PATTERN_ALL").getSQLOperator());
        paramList.add(tmp);
      }
      else {
        // A literal "abc" becomes "%abc".
        final JDOQLFunctionResultParameter resultParam = new JDOQLFunctionResultParameter(new StringBuffer(64)
        .append(fm.getOperator("STRING_PATTERN_ALL").getSQLOperator())
        .append(arg)
        .toString());
        resultParam.setType(String.class);
        paramList.add(resultParam);
      }
      fr.setQueryParameters(paramList);
      return fr;
    }
  }
  
  /**
   * <code>pattern</code> function.
   *
   */
  private final static class FN_pattern implements JDOQLFunction {
    /**
     * {@inheritDoc}
     */
    public final String getName() {
      return "pattern";
    }

    /**
     * {@inheritDoc}
     */
    public final JDOQLFunctionResult prepareFunction(final JDOQLFilterManager fm,
                                                     final ClassMappingService cms,
                                                     final Mapping m,
                                                     final IQLNavPoint navPoint,
                                                     final List args) {
      // Same column resolution as in contains, feeding "tableId.field" to the String overload.
      final JDBCFieldMapping afm = (JDBCFieldMapping) m;
      final SQLTable tableRef = navPoint.getIQL().getSQLNavigationFactory().lookupEntity(navPoint, afm.getTableName());
      final String lt = new StringBuffer(64).append(tableRef.getTableId()).append(".").append(afm.getTableFieldName()).toString();
      return prepareFunction(fm, cms, lt, navPoint, args);
    }

    /**
     * {@inheritDoc}
     */
    public final JDOQLFunctionResult prepareFunction(final JDOQLFilterManager fm,
                                                     final ClassMappingService cms,
                                                     final String leftTerm,
                                                     final IQLNavPoint navPoint,
                                                     final List args) {
      final JDOQLFunctionResult fr = new JDOQLFunctionResult();
      // assume exactly 2 args on the list
      fr.setSQLString(new StringBuffer(64)
      .append(leftTerm)
      .append(" ").append(fm.getOperator("LIKE").getSQLOperator()).append(" ?").toString());
      final List paramList = new ArrayList();
      final Object arg = args.get(1);
      // No wildcards are added: the caller's value is the LIKE pattern itself. A parameter is
      // added as is, keeping any pre or post text already set on it.
      if (arg instanceof JDOQLParameter) {
        paramList.add(arg);
      }
      else {
        // The literal object itself is bound, not its string form, although the declared type is
        // String.
        final JDOQLFunctionResultParameter resultParam = new JDOQLFunctionResultParameter(arg);
        resultParam.setType(String.class);
        paramList.add(resultParam);
      }
      fr.setQueryParameters(paramList);
      return fr;
    }
  }

  /**
   * <code>upper</code> function.
   *
   */
  private final static class FN_upper implements JDOQLFunction {
    /**
     * {@inheritDoc}
     */
    public final String getName() {
      return "upper";
    }

    /**
     * {@inheritDoc}
     */
    public final JDOQLFunctionResult prepareFunction(final JDOQLFilterManager fm,
                                                     final ClassMappingService cms,
                                                     final Mapping m,
                                                     final IQLNavPoint navPoint,
                                                     final List args) {
      // The mapping is not resolved and an empty left term is passed, because the column text
      // comes from args instead; the String overload never reads leftTerm.
      return prepareFunction(fm, cms, "", navPoint, args);
    }

    /**
     * {@inheritDoc}
     */
    public final JDOQLFunctionResult prepareFunction(final JDOQLFilterManager fm,
                                                     final ClassMappingService cms,
                                                     final String leftTerm,
                                                     final IQLNavPoint navPoint,
                                                     final List args) {
      // Exactly one argument, the column expression, is accepted. Any other count raises a runtime
      // exception with code [IBO#3005] whose text includes the count, e.g. "args=2".
      if (args.size() != 1) {
        throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3005]", new StringBuffer(64).append("fn=upper(<column>) reason: args=").append(args.size()).toString());
      }
      // The argument must already be a String such as resolved column text; any other class raises
      // [IBO#3006] with that class name.
      if (!(args.get(0) instanceof String)) {
        throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3006]", args.get(0).getClass().getName());
      }
      // Only the SQL text is set, so the result's query parameters stay null. The argument is
      // inlined, e.g. "t1.NAME" gives "upper(t1.NAME)". The function name is literal text, not an
      // operator taken from the filter manager.
      final JDOQLFunctionResult fr = new JDOQLFunctionResult();
      fr.setSQLString(new StringBuffer(64)
      .append("upper(")
      .append(args.get(0))
      .append(")").toString());
      return fr;
    }
  }
  
  /**
   * <code>lower</code> function.
   *
   */
  private final static class FN_lower implements JDOQLFunction {
    /**
     * {@inheritDoc}
     */
    public final String getName() {
      return "lower";
    }

    /**
     * {@inheritDoc}
     */
    public final JDOQLFunctionResult prepareFunction(final JDOQLFilterManager fm,
                                                     final ClassMappingService cms,
                                                     final Mapping m,
                                                     final IQLNavPoint navPoint,
                                                     final List args) {
      // As in upper, the mapping is ignored and an empty left term is passed on unused.
      return prepareFunction(fm, cms, "", navPoint, args);
    }

    /**
     * {@inheritDoc}
     */
    public final JDOQLFunctionResult prepareFunction(final JDOQLFilterManager fm,
                                                     final ClassMappingService cms,
                                                     final String leftTerm,
                                                     final IQLNavPoint navPoint,
                                                     final List args) {
      // Same one-argument rule as upper: any other count raises [IBO#3005] with the count in the
      // message.
      if (args.size() != 1) {
        throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3005]", new StringBuffer(64).append("fn=lower(<column>) reason: args=").append(args.size()).toString());
      }
      if (!(args.get(0) instanceof String)) {
        // A non-String argument raises [IBO#3006] naming its class.
        throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3006]", args.get(0).getClass().getName());
      }
      // No parameters are bound; "t1.NAME" is inlined as "lower(t1.NAME)".
      final JDOQLFunctionResult fr = new JDOQLFunctionResult();
      fr.setSQLString(new StringBuffer(64)
      .append("lower(")
      .append(args.get(0))
      .append(")").toString());
      return fr;
    }
  }
}
