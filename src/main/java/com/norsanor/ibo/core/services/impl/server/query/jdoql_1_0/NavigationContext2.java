package com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;

/**
 * the path unification part of the analysis needs some information,
 * that is stored here.
 * 
 */
class NavigationContext2 {

	/** the IQLQuery */
	private IQLQuery m_iql;
	/** the current mapping stack */
	private IQLNavigation m_mapStack;
	
	/**
	 * c'tor
	 * @param iql the IQLQuery element
	 */
	public NavigationContext2(IQLQuery iql) {
		m_iql = iql;
		init();
	}
	
	/**
	 * init
	 */
	private void init() {
		// The stack starts at the query's base navigation, so the from part must already be set
		// when this context is constructed.
		m_mapStack = m_iql.getFromPart().getBaseNavigation();
	}
	
	/**
	 * setter
	 * @param value
	 */
	public void setMappingStack(IQLNavigation value) {
		m_mapStack = value;
	}
	
	/**
	 * getter
	 * @return
	 */
	public IQLNavigation getMappingStack() {
		return m_mapStack;
	}
	
}
