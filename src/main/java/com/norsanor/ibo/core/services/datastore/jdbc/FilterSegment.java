/*
 * Base for one condition of a generated SQL WHERE clause, split into a left side, an operator and
 * a right side that subclasses supply. toSQL joins the three parts, and equals, hashCode and
 * toString are all defined over the same three parts. The constructor fixes the mapping, a value
 * flag, an int type and whether the condition belongs to a left outer join.
 */
package com.norsanor.ibo.core.services.datastore.jdbc;

import com.norsanor.ibo.mapping.Mapping;

public abstract class FilterSegment
{
    public FilterSegment(Mapping mapping, boolean isValue, int type, boolean isLeftOuterJoin)
    {
        this.type = type;
        this.isValue = isValue;
        this.mapping = mapping;
        this.isLeftOuterJoin = isLeftOuterJoin;
    }

    public Mapping getMapping()
    {
        return mapping;
    }

    public abstract Object getLeftSide();

    public abstract Object getOperator();

    public abstract Object getRightSide();

    public boolean isValue()
    {
        return isValue;
    }

    public boolean isLeftOuterJoin()
    {
        return isLeftOuterJoin;
    }

    public int getType()
    {
        return type;
    }

    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        if(this == o)
            return true;
        // Requires an exact class match, so an instance of one subclass never equals an instance
        // of another subclass or of the parent class.
        if(!o.getClass().equals(getClass()))
        {
            return false;
        } else
        {
            FilterSegment other = (FilterSegment)o;
            return getLeftSide().equals(other.getLeftSide()) && getOperator().equals(other.getOperator()) && getRightSide().equals(other.getRightSide());
        }
    }

    public int hashCode()
    {
        return getLeftSide().hashCode() + getOperator().hashCode() + getRightSide().hashCode();
    }

    public String toString()
    {
        return (new StringBuffer("FilterSegment[left=")).append(getLeftSide()).append("; op=").append(getOperator()).append("; right=").append(getRightSide()).append("]").toString();
    }

    public String toSQL()
    {
        StringBuffer sb = new StringBuffer();
        // Parts are joined with no separator added here, so each side must carry its own spacing.
        // An empty left side suppresses everything after it, and an empty operator or right side
        // is skipped. For example, left T1.NAME, a blank operator and right IS NULL give T1.NAME
        // IS NULL.
        sb.append(getLeftSide());
        String op = getOperator().toString();
        if(sb.length() > 0 && op.length() > 0)
            sb.append(op);
        String right = getRightSide().toString();
        if(sb.length() > 0 && right.length() > 0)
            sb.append(right);
        return sb.toString();
    }

    public abstract void setGlobal(boolean flag);

    private Mapping mapping;
    private boolean isValue;
    private boolean isLeftOuterJoin;
    private int type;
}
