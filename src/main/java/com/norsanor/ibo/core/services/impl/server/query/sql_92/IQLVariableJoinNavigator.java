/*
 * Registers nav points and joins for variable navigations used in select, order-by and where
 * parts. After init3 creates the context, each handleStack call points the context at the stack
 * and its join-key nav point, then accepts only reference mappings. For a reference, it registers
 * the join on the filter part container the select query gives for that stack and adds the
 * container to the join container as a from part. Attribute field mappings, other mappings and a
 * missing mapping all throw.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.QueryUtilities;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLVariable;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ReferenceMapping;
import com.norsanor.ibo.mapping.jdbc.impl.AttributeFieldMapping;

import javax.jdo.JDODataStoreException;

/**
 * navigator implementation for navigation used for:
 * <ul>
 *  <li>SELECT variables
 *  <li>OrderBy variables
 *  <li>Where variables
 * </ul>
 *<h4>Tasks:</h4>
 *<ul>
 *   <li>register NavPoint's
 *</ul>
 */
class IQLVariableJoinNavigator implements QueryUtilities.PathNavigator3 {

  private NavigationContext ctx;
  private IntermediateQuery intermediateQuery;
  private MappingService ms;
  /**
   * Collects the from parts produced for reference navigations.
   */
  private JoinUtilities.JoinContainer joinContainer;

  /**
   * intra class constructor
   * @param intermediateQuery
   * @param ms
   * @param workIQL
   */
  public IQLVariableJoinNavigator(IntermediateQuery intermediateQuery,
      MappingService ms, JoinUtilities.JoinContainer workIQL) {
    this.intermediateQuery = intermediateQuery;
    this.ms = ms;
    this.joinContainer = workIQL;
  }

  public void init3() {
    // Must run before handleStack; the context starts at the query's base navigation.
    ctx = new NavigationContext(intermediateQuery);
  }

  public void handleStack(IQLNavigation stack) {
    ctx.setMappingStack(stack);
    IQLField m = null;
    IQLNavigationElement elem = stack.safePeek();
    if (elem instanceof IQLFieldAccess) {
      m = ((IQLFieldAccess) elem).getIQLField();
    } else if (elem instanceof IQLVariable) {
      // For a variable, the mapping is taken from the top of the variable's own navigation.
      IQLNavigation nav = ((IQLVariable) elem).getNavigation();
      m = nav.peek().getIQLField();
    } else {
      // This is only logged; m stays null and the unknown-mapping exception below is thrown.
      System.err
          .println("unhandled TOS in IQLVariableJoinNavigator " + (elem == null ? null : elem.getClass()));
    }

    IQL2SQLNavigationFactory fact = intermediateQuery
        .getSQLNavigationFactory();
    IQLNavigation nav = ctx.getMappingStack();
    // Set before the mapping check, so the context already points at this stack even when an
    // exception follows.
    ctx.setCurrentNavPoint(fact.getNavPoint(fact.getJoinKey(nav,nav.isAllowNull()), true));

    // AttributeFieldMapping is checked before ReferenceMapping and is rejected with its own code,
    // [IBO#3018], naming the path and field.
    if (m instanceof AttributeFieldMapping) {
      throw ExceptionManager.createRuntimeException(
          "IBO.QUERY",
          "[IBO#3018]", " path="
              + ctx.getMappingStack() + "; field="
              + m.getFieldName() );
    } else if (m instanceof ReferenceMapping) {
      onNavigate__Reference();
    } else if (m != null) {
      throw ExceptionManager.createRuntimeException(
          "IBO.QUERY",
          "[IBO#3017]", "mapping=" + m.getClass().getName());
    } else {
      throw ExceptionManager.createRuntimeException(
          "IBO.QUERY",
          "[IBO#3017]", "unknown mapping");
    }
  }

  private void onNavigate__Reference() throws JDODataStoreException {
    IQLNavigation stack = ctx.getMappingStack();
    IQL2SQLNavigationFactory fact = intermediateQuery
        .getSQLNavigationFactory();

    IQLNavPoint np = fact.getNavPoint(fact.getJoinKey(stack,stack.isAllowNull()), true);
    SQLSelectQuery sql = intermediateQuery.getSQLSelectQuery();
    // The select query chooses the container for each stack; onJoin adds the join to it, and the
    // container is then registered as a from part, so it must also be a FromPart or the cast
    // fails.
    QueryUtilities.FilterPartContainer iqlSelect = sql.getFilterPartContainer(stack);

    JoinUtilities
        .onJoin(iqlSelect, ms, intermediateQuery, fact.getJoinKey(stack,stack.isAllowNull()));

    joinContainer.addFromPart((QueryUtilities.FromPart) iqlSelect);
    // Sets the same join-key nav point that handleStack already set, looked up again from the
    // factory.
    ctx.setCurrentNavPoint(np);
  }

}
