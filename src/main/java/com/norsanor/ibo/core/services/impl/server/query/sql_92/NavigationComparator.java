package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;

import java.util.Comparator;

/**
 * comparator to reorder the stacks for filter and join processing,
 * ordering allowNull stacks before the other stacks.
 * 
 */
class NavigationComparator implements Comparator {
    
	public int compare(Object o1, Object o2) {
	  IQLNavigation nav1 = (IQLNavigation) o1;
	  IQLNavigation nav2 = (IQLNavigation) o2;
  	
	  // allowNull stacks sort first: an allowNull stack against a non-null one gives -1. Within
	  // the same group the navigations' own compareTo decides.
	  if ((nav1.isAllowNull()) == (nav2.isAllowNull()))
	    return nav1.compareTo(nav2);
	  else
	    return nav1.isAllowNull() ? -1 : 1;
	}
	
}
