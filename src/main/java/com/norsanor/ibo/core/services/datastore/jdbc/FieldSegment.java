/*
 * Holds one column's mapping, table, name, value and JDBC SQL type code, and only the value can
 * change after construction. Equality and hashing use the name, table, value and type but ignore
 * the mapping.
 */
package com.norsanor.ibo.core.services.datastore.jdbc;

import com.norsanor.ibo.mapping.Mapping;

public class FieldSegment
{
    public FieldSegment(Mapping mapping, String table, String name, Object value, int sqlType)
    {
        this.mapping = mapping;
        this.table = table;
        this.name = name;
        this.value = value;
        this.sqlType = sqlType;
    }

    /**
     * Changing the value changes equals and hashCode, so do not reset the value of a segment while
     * it sits in a hash-based collection.
     */
    public void setValue(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }

    public Mapping getMapping()
    {
        return mapping;
    }

    public int getSQLType()
    {
        return sqlType;
    }

    public String getName()
    {
        return name;
    }

    public String getTable()
    {
        return table;
    }

    public String toString()
    {
        return (new StringBuffer("[name=")).append(name).append("; type=").append(sqlType).append("; value=").append(value).append("]").toString();
    }

    /**
     * Two segments with the same table, column, value and type are equal even when they carry
     * different mappings.
     */
    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        if(this == o)
            return true;
        if(!(o instanceof FieldSegment))
        {
            return false;
        } else
        {
            FieldSegment other = (FieldSegment)o;
            return name.equals(other.name) && table.equals(other.table) && value.equals(other.value) && sqlType == other.sqlType;
        }
    }

    public int hashCode()
    {
        // Sums the four hash codes that equals compares, so equal segments hash alike.
        return name.hashCode() + table.hashCode() + value.hashCode() + sqlType;
    }

    private Mapping mapping;
    private Object value;
    private int sqlType;
    private String name;
    private String table;
}
