/*
 * Collects from parts and, on synchronize, turns the filter segments of each one into reference
 * filters inside one new AND list, which is then appended to the given filter part. A filter is
 * skipped when the list reports that it already contains it. The list is rebuilt from all current
 * from parts on every call.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.core.services.impl.server.query.QueryUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class VariableJoinContainer implements JoinUtilities.JoinContainer 
{
  public void addFromPart(QueryUtilities.FromPart o) {
    fromParts.add( o );
  }
  
  private List fromParts = new ArrayList();

  
  public void synchronize( FilterPart fp ) {
    FilterList list = new FilterList( "AND" );
    Iterator iter = fromParts.iterator();
    while ( iter.hasNext() ) {
      // Every from part must also be a FilterPartContainer, or this cast throws
      // ClassCastException.
      QueryUtilities.FilterPartContainer sel = 
        ( QueryUtilities.FilterPartContainer ) iter.next();
      FilterSegment[] filterSegments = sel.getFilterParts();
      Iterator innerIter = Arrays.asList( filterSegments ).iterator();
      while ( innerIter.hasNext() ) {
        FilterSegment fs = ( FilterSegment ) innerIter.next();
        Filter newFilter = new ReferenceExpressionFilter( fs );
        if ( !list.containsFilter( newFilter ) ) {
          list.appendFilter( newFilter );
        }
      }
    }
    // The AND list is appended even when no from part gave any filter.
    fp.appendFilter( list );
  }

}
