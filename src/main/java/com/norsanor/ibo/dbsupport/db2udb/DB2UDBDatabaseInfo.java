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
    /**
     * Loaded on first use. Threads racing here all assign the same Class, because Class.forName
     * returns the same class for the same loader.
     */
    static Class db2UdbResultSetInfoClass;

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
        return db2UdbResultSetInfoClass==null?(db2UdbResultSetInfoClass=loadClass("com.norsanor.ibo.dbsupport.db2udb.DB2UDBResultSetInfo")):db2UdbResultSetInfoClass;
    }
    
    public String createLeftOuterJoin(String leftTable, String leftAttribute, String operator, String rightTable, String rightAttribute)
    {
        // The outer join is written as a plain condition, and the table names are ignored. For
        // example "A.x", "=", "B.y" gives "A.x=B.y".
        return ""+ leftAttribute + operator + rightAttribute;
    }

    public Object createAnsiLeftOuterJoin(MappingService ms, ClassMappingService cms, Collection tables, Collection filterSegments, IntermediateQuery iql)
    {
        // Delegates ANSI join building to the query, always passing true as the final flag.
        return iql.createAnsiLeftOuterJoin(ms,cms,tables,filterSegments,true);
    }
    
    /**
     * Returns a <code>Class</code> for the given <code>String</code>.
     * The <code>ClassNotFoundException</code> is converted in a <code>NoClassDefFoundError</code>.
     * @param className the <code>String</code>, representing the name of the <code>Class</code>.
     * @return a <code>Class</code> instance.
     */
    static Class loadClass(String className)
    {
        try
        {
            // Uses the class loader of this class. A missing class surfaces as
            // NoClassDefFoundError instead of a checked exception.
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
