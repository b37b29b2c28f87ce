/*
 * Join strategy that writes outer joins in ANSI syntax: the FROM clause is built entirely by the
 * database info's ANSI left-outer-join builder. The WHERE clause receives the filters that the
 * inherited prepareLeftOuterJoinWhere collects from the given segments.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.query.QueryAttributes;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql.SQLFromSegment;
import com.norsanor.ibo.jdbc.database.DatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class JoinStrategyAnsi extends AbstractJoinStrategy
{
    public SQLFromSegment getFromSegment(MappingService ms, ClassMappingService cms, Collection fieldSegments, Collection tables, Collection filterSegments, DatabaseInfo dInfo, QueryAttributes attributes)
    {
        // This strategy cannot build the FROM clause without database info, so null is rejected at
        // once.
        if (dInfo == null)
        {
            throw new RuntimeException("invalid database info");
        }
        return (SQLFromSegment) dInfo.createAnsiLeftOuterJoin(ms, cms, tables, filterSegments, attributes.getIntermediateQuery());
    }
    
    
    public String getWhereSegment(MappingService ms, ClassMappingService cms, Collection fieldSegments, Collection tables, Collection filterSegments, DatabaseInfo dInfo, List stmtValues)
    {
        StringBuffer workBuffer = new StringBuffer();
        List localFilters = new ArrayList();
        prepareLeftOuterJoinWhere(filterSegments, localFilters);
        Iterator it = localFilters.iterator();
        // isFirst is passed so the inherited handler can treat the first filter differently from
        // later ones; it is cleared after the first pass.
        boolean isFirst = true;
        while (it.hasNext())
        {
            FilterSegment fs = (FilterSegment)it.next();
            handleFilterSegment(fs, workBuffer, stmtValues, isFirst);
            isFirst = false;
        }
        return workBuffer.toString();
    }
}
