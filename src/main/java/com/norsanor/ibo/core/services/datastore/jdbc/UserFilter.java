/*
 * Collects the SQL text of a filter together with the parameter values it needs, in order.
 * setFilter ignores null; otherwise it stores the FilterPart, keeps its string form as the SQL and
 * appends its parameters.
 */
package com.norsanor.ibo.core.services.datastore.jdbc;

import com.norsanor.ibo.core.services.impl.server.query.sql_92.FilterPart;

import java.util.ArrayList;
import java.util.List;

public class UserFilter
{
    public UserFilter()
    {
    }

    public String getFilter()
    {
        return m_filterSQL;
    }

    public void setFilter(FilterPart filter)
    {
        if(filter != null)
        {
            m_filterPart = filter;
            m_filterSQL = filter.toString();
            addParameters(filter.getParameters());
        }
    }

    /**
     * Parameters accumulate, so repeated setFilter calls add to the list rather than replacing it,
     * and getParameters returns this same list.
     */
    public void addParameters(List paramValues)
    {
        paramList.addAll(paramValues);
    }

    public void addParameter(Object paramValue)
    {
        paramList.add(paramValue);
    }

    public List getParameters()
    {
        return paramList;
    }

    private List paramList = new ArrayList();
    private String m_filterSQL;
    private FilterPart m_filterPart;

    public FilterPart getFilterPart()
    {
        return m_filterPart;
    }
}
