/*
 * Collects filter segments in insertion order and hands them out as an array, acting as both a
 * FROM part and a filter-part container for query utilities.
 */
package com.norsanor.ibo.core.services.impl.server.query;

import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;

import java.util.ArrayList;
import java.util.List;

public class IQLSelect implements QueryUtilities.FromPart, QueryUtilities.FilterPartContainer {

    private List filterParts = new ArrayList();

    public void addFilterPart(FilterSegment fs) {
    	filterParts.add(fs);
    }

    public FilterSegment[] getFilterParts() {
        // The typed zero-length prototype makes toArray return a newly allocated FilterSegment
        // array sized to the list. An empty list returns the shared prototype itself.
        return (FilterSegment[])filterParts.toArray(PROTOTYPE_FilterSegmentArray);
    }
    
    static private final transient FilterSegment[] PROTOTYPE_FilterSegmentArray = new FilterSegment[0];

}
