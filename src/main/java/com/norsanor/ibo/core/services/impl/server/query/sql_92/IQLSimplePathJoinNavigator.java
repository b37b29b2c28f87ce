/*
 * Handles navigation stacks for simple paths by taking each stack's join part from JoinUtilities
 * and dispatching on its mapping type. For reference mappings it first lets the parent compiler
 * create the join, then registers the join on the select query through JoinUtilities.onJoin and
 * makes the stack's join-key nav point current. Attribute mappings change nothing, aggregated
 * mappings move the context to the stack's own nav point, and any other mapping throws. init3 must
 * run before handleStack because it creates the context that every call updates.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.QueryUtilities;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ReferenceMapping;
import com.norsanor.ibo.mapping.jdbc.impl.AggregatedMapping;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;

/**
 *  navigator handling simple paths without artificial projections
 */
class IQLSimplePathJoinNavigator implements QueryUtilities.PathNavigator3 {

  /**
   * Null until init3 creates it.
   */
  private NavigationContext ctx;
  /**
   * Passed to JoinUtilities.onJoin when a reference join is registered.
   */
  private MappingService m_ms;
  private IntermediateQuery intermediateQuery;
  private IQL2SQLCompiler parent;
  public IQLSimplePathJoinNavigator(
      IntermediateQuery intermediateQuery,  MappingService ms,
      IQL2SQLCompiler parent)
      {
        this.intermediateQuery = intermediateQuery;
        m_ms = ms;
        this.parent = parent;
      }

  public void init3() {
    ctx = new NavigationContext(intermediateQuery);
  }

  public void handleStack(IQLNavigation stack) {
    Mapping m = JoinUtilities.getJoinPart(stack);
    // Captured before dispatch and used for the onJoin key; the nav point key reads the flag from
    // the context's stack again.
    boolean outerJoin = stack.isAllowNull();
    ctx.setMappingStack(stack);
    // JDBCFieldMapping is tested before AggregatedMapping and ReferenceMapping, so the first
    // matching type decides the branch.
    if (m instanceof JDBCFieldMapping) {
      onNavigate__Attribute(ctx);
    } else if (m instanceof AggregatedMapping) {
      onNavigate__Aggregated(ctx);
    } else if (m instanceof ReferenceMapping) {
      onNavigate__Reference(ctx, m);
    } else {
      onNavigate__Error(m);
    }

    // Runs after onNavigate__Reference, so createJoinIfNeeded still sees the previous nav point;
    // only afterwards does this stack's join-key nav point become current.
    if (m instanceof ReferenceMapping) {
      IQL2SQLNavigationFactory fact = intermediateQuery
      .getSQLNavigationFactory();
      IQLNavPoint np = fact.getNavPoint(fact.getJoinKey(ctx
          .getMappingStack(), ctx.getMappingStack().isAllowNull()), true);
      JoinUtilities.onJoin(
          intermediateQuery.getSQLSelectQuery(),
          m_ms, 
          intermediateQuery, 
          fact.getJoinKey(ctx
              .getMappingStack(), outerJoin));
      ctx.setCurrentNavPoint(np);
    }
  }

  /**
   * Always throws [IBO#3017], naming the mapping class when there is one.
   */
  private void onNavigate__Error(Mapping m) {
    if (m != null)
      throw ExceptionManager.createRuntimeException(
          "IBO.QUERY",
          "[IBO#3017]", "mapping=" + m.getClass().getName());
    else
      throw ExceptionManager.createRuntimeException(
          "IBO.QUERY",
          "[IBO#3017]", "unknown mapping");
  }

  private void onNavigate__Reference(NavigationContext ctx,
      Mapping m) {
    parent.createJoinIfNeeded(ctx );
  }

  private void onNavigate__Attribute(NavigationContext ctx) {
    // attribute navigations need no join handling
  }

  private void onNavigate__Aggregated(NavigationContext ctx) {
    // Unlike the path navigator, this uses the stack itself rather than a base stack derived from
    // it.
    IQLNavigation nav = ctx.getMappingStack();
    IQLNavPoint np = intermediateQuery.getSQLNavigationFactory().getNavPoint(
        nav, nav.getSuccessorClass(), false);
    ctx.setCurrentNavPoint(np);
  }

}
