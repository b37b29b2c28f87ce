/*
 * Join strategy for databases without JOIN syntax in the FROM clause: the FROM segment lists all
 * tables, with no join entries and no prefix or suffix. Each outer-join condition is instead
 * written into the WHERE clause through the database info's left-outer-join notation, wrapped in
 * parentheses and joined with AND. Ordinary filters are delegated to the inherited handler.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.SQLFilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.query.QueryAttributes;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql.SQLFromSegment;
import com.norsanor.ibo.jdbc.database.DatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class JoinStrategyClassic extends AbstractJoinStrategy
{
    
    public SQLFromSegment getFromSegment(MappingService ms, ClassMappingService cms, Collection fieldSegments, Collection tables, Collection filterSegments, DatabaseInfo dInfo, QueryAttributes attributes)
    {
        // The collection is cast to List, so the caller must supply the tables as a List.
        return new SQLFromSegment((List)tables, new ArrayList(), "", "");
    }
    
    
    public String getWhereSegment(MappingService ms, ClassMappingService cms, Collection fieldSegments, Collection tables, Collection filterSegments, DatabaseInfo dInfo, List stmtValues)
    {
        if (filterSegments == null)
        {
            // No filters yield an empty WHERE text, not null.
            return "";
        }
        StringBuffer sb = new StringBuffer();
        Iterator it = filterSegments.iterator();
        
        // Controls the leading AND; it is cleared only after a non-null segment, so skipped nulls
        // never cause a stray AND.
        boolean isFirst = true;
        
        while (it.hasNext())
        {
            FilterSegment fs = (FilterSegment)it.next();
            if (fs == null)
            {
                continue;
            }
            
            if (fs.isLeftOuterJoin())
            {
                if (!isFirst)
                {
                    sb.append(" AND ");
                }
                
                // Segments from the join compiler hold a typed literal value, so its value and SQL
                // type are appended to stmtValues in the same order the segments appear in the
                // text.
                if (fs instanceof SQLFilterSegment)
                {
                    sb.append('(');
                    String lojLeft = (String) fs.getLeftSide();
                    String lojOperator = ((String) fs.getOperator()).trim();
                    String lojRight = (String) fs.getRightSide();
                    // Both table arguments are null, so the database info builds the condition
                    // from the left side, operator and right side strings alone.
                    sb.append(dInfo.createLeftOuterJoin(null, lojLeft, lojOperator, null, lojRight));
                    
                    SQLFilterSegment sqlFilter = (SQLFilterSegment)fs;
                    FieldSegment fieldSeg = new FieldSegment(null, null, null, sqlFilter.getValue(), sqlFilter.getType());
                    stmtValues.add(fieldSeg);
                    sb.append(')');
                }
                else
                {
                    // other segments add no statement value
                    sb.append('(');
                    String lojLeft = (String) fs.getLeftSide();
                    String lojOperator = ((String) fs.getOperator()).trim();
                    String lojRight = (String) fs.getRightSide();
                    sb.append(dInfo.createLeftOuterJoin(null, lojLeft, lojOperator, null, lojRight));
                    sb.append(')');
                }
            }
            else
            {
                // Plain filters receive isFirst because this branch appends no AND of its own.
                handleFilterSegment(fs, sb, stmtValues, isFirst);
            }
            
            isFirst = false;
        }
        return sb.toString();
    }
}
