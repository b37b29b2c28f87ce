/*
 * Turns a join between two tables into a filter condition of the form source alias dot field,
 * operator, target alias dot field. All parts are read from the SQLJoin and its two SQLTable ends
 * in the constructor. The segment also keeps both tables' names and navigation points, and
 * setGlobal forwards only to the target's navigation point.
 */
package com.norsanor.ibo.core.services.datastore.jdbc;

import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLJoin;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLTable;
import com.norsanor.ibo.mapping.Mapping;

public class ReferenceFilterSegment extends FilterSegment
{
    public ReferenceFilterSegment(Mapping mapping, SQLJoin relation, int type, boolean isLeftOuterJoin)
    {
        super(mapping, false, type, isLeftOuterJoin);
        op = relation.getOperator();
        SQLTable fromTable = relation.getFromTable();
        SQLTable toTable = relation.getToTable();
        // Aliases come from getTableId and names from getTableName. The rendered sides use the
        // aliases, so alias T1 and field OWNER_ID give T1.OWNER_ID.
        srcTable = fromTable.getTableId();
        srcField = relation.getFromField();
        tgtTable = toTable.getTableId();
        tgtField = relation.getToField();
        // idGen is the target end's navigation point and idGenLast is the source end's.
        idGen = toTable.getNavPoint();
        idGenLast = fromTable.getNavPoint();
        srcTableName = fromTable.getTableName();
        tgtTableName = toTable.getTableName();
        // String.valueOf turns a null alias into the text null instead of failing.
        left = (new StringBuffer(String.valueOf(srcTable))).append(".").append(srcField).toString();
        right = (new StringBuffer(String.valueOf(tgtTable))).append(".").append(tgtField).toString();
    }

    public Object getOperator()
    {
        return op;
    }

    public Object getLeftSide()
    {
        return left;
    }

    public Object getRightSide()
    {
        return right;
    }

    public String getSrcTable()
    {
        return srcTable;
    }

    public String getSrcTableName()
    {
        return srcTableName;
    }

    public String getSrcField()
    {
        return srcField;
    }

    public String getTgtTable()
    {
        return tgtTable;
    }

    public String getTgtTableName()
    {
        return tgtTableName;
    }

    public String getTgtField()
    {
        return tgtField;
    }

    public IQLNavPoint getIdGen()
    {
        return idGen;
    }

    public IQLNavPoint getIdGenLast()
    {
        return idGenLast;
    }

    /**
     * The debug form shows the table name, alias and field on both sides, then the outer-join
     * flag, then the target navigation point.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("RFS[");
        sb.append((new StringBuffer(String.valueOf(srcTableName))).append(" ").append(srcTable).append(".").append(srcField).toString());
        sb.append(getOperator());
        sb.append((new StringBuffer(String.valueOf(tgtTableName))).append(" ").append(tgtTable).append(".").append(tgtField).toString());
        sb.append("/");
        sb.append(isLeftOuterJoin());
        sb.append("/");
        sb.append(getIdGen());
        sb.append("]");
        return sb.toString();
    }

    private Object op;
    private Object left;
    private Object right;
    private String srcTable;
    private String srcField;
    private String tgtTable;
    private String tgtField;
    private IQLNavPoint idGen;
    private IQLNavPoint idGenLast;
    private String srcTableName;
    private String tgtTableName;

    /**
     * Only the target table's navigation point is switched; the source's navigation point is left
     * unchanged.
     */
    public void setGlobal(boolean value)
    {
        getIdGen().setGlobal(value);
    }
}
