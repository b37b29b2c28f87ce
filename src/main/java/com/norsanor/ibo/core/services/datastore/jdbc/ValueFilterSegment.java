/*
 * Compares one table column with a value: the left side is the table alias joined to the field,
 * followed by the operator and the value. A null value renders as a blank operator and IS NULL,
 * and it also clears the value flag given to the base class.
 */
package com.norsanor.ibo.core.services.datastore.jdbc;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLTable;
import com.norsanor.ibo.mapping.Mapping;

public class ValueFilterSegment extends FilterSegment
{
    public ValueFilterSegment(Mapping mapping, SQLTable srcTable, String srcField, Object op, Object value, int sqlType)
    {
        super(mapping, value != null, sqlType, false);
        // Logging runs only when D.debugIBO_DATASTORE_JDBC is set.
        if(D.debugIBO_DATASTORE_JDBC)
        {
            D.debug("IBO.DATASTORE.JDBC", (new StringBuffer(String.valueOf(toString()))).append(" create value filter segment. value is ").append(value).toString());
            if(value != null)
                D.debug("IBO.DATASTORE.JDBC", (new StringBuffer(String.valueOf(toString()))).append(" value class is ").append(value.getClass()).toString());
        }
        // The rendered side uses the alias from getTableId, while srcTable keeps the table name,
        // so alias T2 and field PRICE give T2.PRICE.
        left = (new StringBuffer(String.valueOf(srcTable.getTableId()))).append(".").append(srcField).toString();
        right = value;
        this.op = op;
        this.srcTable = srcTable.getTableName();
        this.srcField = srcField;
        this.value = value;
    }

    public Object getLeftSide()
    {
        return left;
    }

    public Object getOperator()
    {
        if(value == null)
            return " ";
        else
            return op;
    }

    public Object getRightSide()
    {
        if(value == null)
            return "IS NULL";
        else
            return right;
    }

    public String getSrcField()
    {
        return srcField;
    }

    public String getSrcTable()
    {
        return srcTable;
    }

    public Object getValue()
    {
        return value;
    }

    private Object left;
    private Object op;
    private Object right;
    private String srcField;
    private String srcTable;
    private Object value;

    public void setGlobal(boolean value)
    {
    }
}
