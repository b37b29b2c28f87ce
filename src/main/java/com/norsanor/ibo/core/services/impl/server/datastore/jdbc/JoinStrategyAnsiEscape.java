/*
 * Join strategy that writes the outer join in the JDBC escape form {oj ... }, which the driver
 * translates into its own dialect. A LeftOuterJoinResolver derives the local tables and the joins
 * from the filter segments and tables, and the FROM segment wraps them in the escape delimiters.
 * The WHERE clause is built the same way as in the ANSI strategy.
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

class JoinStrategyAnsiEscape extends AbstractJoinStrategy
{
    public SQLFromSegment getFromSegment(MappingService ms, ClassMappingService cms, Collection fieldSegments, Collection tables, Collection filterSegments, DatabaseInfo dInfo, QueryAttributes attributes)
    {
        LeftOuterJoinResolver lojr = new LeftOuterJoinResolver(ms, cms, attributes.getIntermediateQuery());
        // prepare must run before the getters below, which read what it derived from the segments
        // and tables.
        lojr.prepare(filterSegments, tables);
        LeftOuterJoinResolver.Tables localTables = lojr.getLocalTables();
        LeftOuterJoinResolver.Joins join = lojr.getJoins();
        
        // At most one join is accepted; two or more raise an exception before any SQL is produced.
        if (join.size() > 1)
        {
            throw new RuntimeException("Multiple left outer joins are currently not supported by Norsanor intelliBO.");
        }
        
        // The prefix and suffix passed here are the JDBC outer-join escape delimiters.
        return new SQLFromSegment(localTables.asList(), join.asList(), "{oj ", " }");
    }
    
    
    public String getWhereSegment(MappingService ms, ClassMappingService cms, Collection fieldSegments, Collection tables, Collection filterSegments, DatabaseInfo dInfo, List stmtValues)
    {
        StringBuffer workBuffer = new StringBuffer();
        List localFilters = new ArrayList();
        // Only the filters collected by the inherited helper reach the WHERE text; isFirst below
        // lets the handler treat the first of them differently.
        prepareLeftOuterJoinWhere(filterSegments, localFilters);
        Iterator it = localFilters.iterator();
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
