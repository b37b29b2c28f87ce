package com.norsanor.ibo.dbsupport.oracle9x;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.dbsupport.oracle.AbstractOracleDatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

public class OracleDatabaseInfo
  extends AbstractOracleDatabaseInfo
{
  static Class oracleResultSetInfoClass = null;
  
  public String getVendorInfo()
  {
    return "Norsanor Oracle IBO (9.x) Driver";
  }
  
  public String getVersion()
  {
    return null;
  }
  
  protected Class getResultSetInfoClass()
  {
    // Loads the result-set info class on first use and caches it in the static field, so later
    // calls skip the lookup.
    return oracleResultSetInfoClass == null ? 
      oracleResultSetInfoClass = loadClass("com.norsanor.ibo.dbsupport.oracle9x.OracleResultSetInfo") : 
      oracleResultSetInfoClass;
  }
  
  public Object createAnsiLeftOuterJoin(MappingService ms, ClassMappingService cms, Collection tables, Collection filterSegments, IntermediateQuery iql)
  {
    // ANSI outer-join syntax is built by the query itself.
    return iql.createAnsiLeftOuterJoin(ms, cms, tables, filterSegments);
  }
  
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // Turns the checked lookup failure into an Error, so callers need not declare it.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
