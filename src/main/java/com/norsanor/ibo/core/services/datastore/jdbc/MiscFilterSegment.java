/*
 * Filter condition whose three parts are given directly. A null right side turns the condition
 * into a blank operator followed by IS NULL, and it also clears the value flag passed to the base
 * class.
 */
package com.norsanor.ibo.core.services.datastore.jdbc;

import com.norsanor.ibo.mapping.Mapping;

public class MiscFilterSegment extends FilterSegment
{
    public MiscFilterSegment(Mapping mapping, Object left, Object op, Object right, int sqlType)
    {
        super(mapping, right != null, sqlType, false);
        this.left = left;
        this.op = op;
        this.right = right;
    }

    public Object getLeftSide()
    {
        return left;
    }

    public Object getOperator()
    {
        if(right == null)
            return " ";
        else
            return op;
    }

    public Object getRightSide()
    {
        if(right == null)
            return "IS NULL";
        else
            return right;
    }

    private Object op;
    private Object left;
    private Object right;

    public void setGlobal(boolean value) {

    }
}
