/*
 * Wraps an already rendered expression filter as a segment whose whole condition is the left side,
 * with an empty operator and right side. When the value is null, the operator becomes a blank and
 * the right side becomes IS NULL, so the expression is tested for null instead. The table alias
 * and navigation point come from the given SQLTable, and setGlobal does nothing here.
 */
package com.norsanor.ibo.core.services.datastore.jdbc;

import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLTable;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SimpleExpressionFilter;
import com.norsanor.ibo.mapping.Mapping;

public class SQLFilterSegment extends FilterSegment
{
    public SQLFilterSegment(Mapping mapping, SimpleExpressionFilter query, Object value, int type, boolean isLeftOuterJoin, SQLTable tableRef)
    {
        super(mapping, false, type, isLeftOuterJoin);
        // The expression is rendered once, here. When the value is non-null, toSQL returns it
        // unchanged, because FilterSegment.toSQL skips the empty operator and the empty right
        // side.
        left = query.toSQL();
        right = "";
        op = "";
        this.value = value;
        alias = tableRef.getTableId();
        idGen = tableRef.getNavPoint();
    }

    public Object getOperator()
    {
        if(value == null)
            return " ";
        else
            return op;
    }

    public Object getLeftSide()
    {
        return left;
    }

    public Object getRightSide()
    {
        if(value == null)
            return "IS NULL";
        else
            return right;
    }

    public Object getValue()
    {
        return value;
    }

    public String getAlias()
    {
        return alias;
    }

    /**
     * The values are compared, and the rendered sides are compared as well. hashCode is inherited
     * and uses the sides alone.
     */
    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        if(this == o)
            return true;
        if(!o.getClass().equals(getClass()))
        {
            return false;
        } else
        {
            SQLFilterSegment other = (SQLFilterSegment)o;
            Object v1 = getValue();
            Object v2 = other.getValue();
            // The reference check comes first, so two null values fall through to comparing only
            // the sides.
            if(v1 != v2)
            {
                if(v1 == null)
                    return false;
                if(v2 == null)
                    return false;
                else
                    return v1.equals(v2) && getLeftSide().equals(other.getLeftSide()) && getOperator().equals(other.getOperator()) && getRightSide().equals(other.getRightSide());
            } else
            {
                return getLeftSide().equals(other.getLeftSide()) && getOperator().equals(other.getOperator()) && getRightSide().equals(other.getRightSide());
            }
        }
    }

    private Object op;
    private Object left;
    private Object right;
    private String alias;
    private Object value;
    private IQLNavPoint idGen;

    public IQLNavPoint getIdGen()
    {
        return idGen;
    }

    public void setGlobal(boolean value)
    {
    }
}
