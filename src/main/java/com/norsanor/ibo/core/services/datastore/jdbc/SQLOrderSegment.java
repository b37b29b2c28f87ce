/*
 * Describes one ORDER BY column: its database name, its alias, the SQL sort keyword, the
 * navigation it came from and a synthetic flag. The keyword table is a static map that the first
 * constructor call builds under the class lock.
 */
package com.norsanor.ibo.core.services.datastore.jdbc;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;

import java.util.HashMap;
import java.util.Map;

public class SQLOrderSegment
{
    public SQLOrderSegment(String fieldName, String alias, String orderMode, IQLNavigation nav, boolean synthetic)
    {
        synchronized(SQLOrderSegment.class)
        {
            if(jdoqlToSQL == null)
            {
                Map map = new HashMap();
                map.put("ascending", "ASC");
                map.put("descending", "DESC");
                jdoqlToSQL = map;
            }
        }
        dbFieldName = fieldName;
        dbFieldAlias = alias;
        // Only ascending and descending are mapped, to ASC and DESC. Any other mode, including
        // null, leaves the SQL order mode null.
        sqlOrderMode = (String)jdoqlToSQL.get(orderMode);
        this.synthetic = synthetic;
        mappingStack = nav;
    }

    public String getDBFieldName()
    {
        return dbFieldName;
    }

    public String getSQLOrderMode()
    {
        return sqlOrderMode;
    }

    public boolean isSynthetic()
    {
        return synthetic;
    }

    public String getDBFieldAlias()
    {
        return dbFieldAlias;
    }

    public IQLNavigation getMappingStack()
    {
        return mappingStack;
    }

    /**
     * Only the database field name counts, so the same column sorted ascending and sorted
     * descending compares equal, and hashCode follows the same rule.
     */
    public boolean equals(Object o)
    {
        if(o == this)
            return true;
        if(o == null || !(o instanceof SQLOrderSegment))
        {
            return false;
        } else
        {
            SQLOrderSegment other = (SQLOrderSegment)o;
            return dbFieldName.equals(other.dbFieldName);
        }
    }

    public int hashCode()
    {
        return dbFieldName.hashCode();
    }

    private String dbFieldName;
    private String dbFieldAlias;
    private String sqlOrderMode;
    private boolean synthetic;
    private IQLNavigation mappingStack;
    private static Map jdoqlToSQL = null;
}
