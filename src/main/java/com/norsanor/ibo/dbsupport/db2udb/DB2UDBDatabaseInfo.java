/*
 * Supplies DB2 UDB specifics to the shared database layer: a vendor string, a null version,
 * DB2UDBResultSetInfo as the value-binding class, and outer-join syntax. The ANSI form is built by
 * the query itself, with its flag passed as true.
 */
package com.norsanor.ibo.dbsupport.db2udb;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.jdbc.database.AbstractDatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

/**
 * This class delivers meta data about the RDBMS.
 */

public class DB2UDBDatabaseInfo extends AbstractDatabaseInfo
{

    public String getVendorInfo()
    {
        return "Norsanor DB/2 UDB Driver";
    }

       public String getVersion()
    {
         return null;
    }

    protected Class getResultSetInfoClass()
    {
        return DB2UDBResultSetInfo.class;
    }
    
    /**
     * Ignores both table names: attributes "T1.ID" and "T2.REF" with operator "=" give
     * "T1.ID=T2.REF".
     */
    public String createLeftOuterJoin(String leftTable, String leftAttribute, String operator, String rightTable, String rightAttribute)
    {
        return ""+ leftAttribute + operator + rightAttribute;
    }

    public Object createAnsiLeftOuterJoin(MappingService ms, ClassMappingService cms, Collection tables, Collection filterSegments, IntermediateQuery iql)
    {
        return iql.createAnsiLeftOuterJoin(ms,cms,tables,filterSegments,true);
    }
}
