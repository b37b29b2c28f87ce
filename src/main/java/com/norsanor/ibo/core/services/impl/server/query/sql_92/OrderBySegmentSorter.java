/*
 * Orders order-by segments by the integer index their navigation has in the given map, so the
 * segments follow the order set in the filter part.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOrderBySegment;

import java.util.Comparator;
import java.util.Map;

/**
 * comparator to reorder the orderBySegments according to the order indexed in the filterPart
 * 
 */
class OrderBySegmentSorter implements Comparator {

  private Map indexedNavigations;

  public OrderBySegmentSorter(Map indexedNavigations) {
    this.indexedNavigations = indexedNavigations;
  }
  
  public int compare(Object o1, Object o2) {

    IQLOrderBySegment obs1 = (IQLOrderBySegment)o1;
    IQLOrderBySegment obs2 = (IQLOrderBySegment)o2;
    
    IQLNavigation nav1 = obs1.getNavigation();
    IQLNavigation nav2 = obs2.getNavigation();

    // Each segment's navigation must be a key in the map, or the index is null and compareTo
    // throws; for example, indices 3 and 1 give a positive result, so the second segment sorts
    // first.
    Integer idx1 = (Integer)indexedNavigations.get(nav1);
    Integer idx2 = (Integer)indexedNavigations.get(nav2);
    return idx1.compareTo(idx2);

  }

}
