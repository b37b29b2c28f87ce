/*
 * Builds the body of a WHERE clause, without the WHERE keyword, and its bind values: the user
 * filter text comes first, then the join strategy's where text, joined by " AND " when both are
 * present. The parameter list receives the user filter parameters first, then whatever the join
 * strategy adds to the same list, so values follow placeholder order. The text is empty when
 * neither part adds anything.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.NamedParameter;
import com.norsanor.ibo.core.services.datastore.jdbc.UserFilter;
import com.norsanor.ibo.core.services.datastore.jdbc.query.JDOQLParameter;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.AbstractJoinStrategy;
import com.norsanor.ibo.jdbc.database.DatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.impl.AbstractDatastoreMapping;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class SQLWhereSegment
{
    private String value;
    private List params = new ArrayList();

    public SQLWhereSegment(ClassMappingService cms, Collection fieldSegments, Collection tables, Collection filterSegments, UserFilter userFilter, DatabaseInfo dInfo, AbstractJoinStrategy js, MappingService ms)
    {
        // An alias of params, so values the join strategy adds land directly in this segment's
        // list after the user filter values.
        List stmtValues = params;
        StringBuffer sb = new StringBuffer();

        if (userFilter != null)
        {
            sb.append(userFilter.getFilter());
            List parameterList = userFilter.getParameters();
            // When a user filter is given, its parameter list must not be null here.
            for(int i = 0; i < parameterList.size(); i++)
            {
                // Every entry must be a NamedParameter; any other entry raises the IBO#3030
                // runtime exception naming it.
                if(!(parameterList.get(i) instanceof NamedParameter))
                {
                    throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3030]", "name=" + parameterList.get(i));
                }

                NamedParameter namedParam = (NamedParameter) parameterList.get(i);

                Object o;
                if(namedParam instanceof JDOQLParameter)
                {
                    // Only JDOQL parameters are converted through their mapping; other named
                    // parameters are bound as given.
                    o = checkParameterValue(namedParam.getValue(), ((JDOQLParameter) namedParam).getMapping());
                } else
                {
                    o = namedParam.getValue();
                }

                FieldSegment fieldSeg = new FieldSegment(null, null, null, o, namedParam.getType());

                stmtValues.add(fieldSeg);
            }
        }

        if(filterSegments != null && !filterSegments.isEmpty())
        {
            String whereSegment = js.getWhereSegment(ms, cms, fieldSegments, tables, filterSegments, dInfo, stmtValues);

            // An empty strategy result adds nothing, not even the " AND ".
            if(whereSegment.length() > 0)
            {
                if(userFilter != null)
                {
                    sb.append(" AND ");
                }
                sb.append(whereSegment);
            }
        }

        value = sb.toString();
    }

    public String toSQL()
    {
        return value;
    }

    public List getParameterValues()
    {
        return this.params;
    }

    /**
     * A null value, a null mapping or a mapping that is not an AbstractDatastoreMapping returns
     * the value unchanged. For a field whose user type is a Date, a Date value that is not already
     * a Timestamp becomes a Timestamp with the same milliseconds, for example new Date(1000)
     * becomes Timestamp(1000); every other value passes through.
     */
    private Object checkParameterValue(Object value, Mapping am)
    {
        if(value == null)
        {
            return null;
        }
        if(am == null)
        {
            return value;
        }

        if(!(am instanceof AbstractDatastoreMapping))
        {
            return value;
        }

        AbstractDatastoreMapping afm = (AbstractDatastoreMapping) am;
        Class fieldType = afm.getUserFieldType();

        // date fields get their values as Timestamp
        if(Date.class.isAssignableFrom(fieldType) &&
            value instanceof Date && !(value instanceof Timestamp))
        {
            return new Timestamp(((Date) value).getTime());
        }

        return value;
    }
}
