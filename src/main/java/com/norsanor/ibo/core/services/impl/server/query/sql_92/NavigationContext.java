/*
 * Holds the current mapping stack and nav point shared across one navigator's handleStack calls,
 * starting at the query's base navigation and its join-key nav point.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;

/**
 * class for common navigation context
 * <p>
 * Container to cache all necessarry navigation context informations.
 */
class NavigationContext {
  
  private IQLQuery m_iql;
  
  private IntermediateQuery m_intermediateQuery;
  
  private IQLNavigation m_mapStack;
  private IQLNavPoint m_currentNav;
 
  public NavigationContext( IntermediateQuery intermediateQuery) {
    m_intermediateQuery = intermediateQuery;
    // Read once here; init relies on this IQL's from part for the starting stack.
    this.m_iql = m_intermediateQuery.getIQL();
    init();
  }
  
  private void init() {
    m_mapStack =  m_iql.getFromPart().getBaseNavigation();
    IQL2SQLNavigationFactory fact = m_intermediateQuery.getSQLNavigationFactory();
    IQLNavigation baseNav = m_iql.getFromPart().getBaseNavigation();
    // getNavPoint is called with false here, unlike the true the navigators pass for stacks they
    // reach.
    m_currentNav = fact.getNavPoint(fact.getJoinKey(baseNav, baseNav.isAllowNull()), false);     
  }
  
  public void setMappingStack(IQLNavigation value) {
    this.m_mapStack = value;
  }
  public IQLNavigation getMappingStack() {
    return this.m_mapStack;
  }
  public void setCurrentNavPoint(IQLNavPoint value) {
    this.m_currentNav = value;
  }
  public IQLNavPoint getCurrentNavPoint() {
    return this.m_currentNav;
  }
  
}
