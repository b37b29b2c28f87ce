/*
 * Describes the Oracle 9.x dialect to the mapping layer. It reports a fixed vendor string and no
 * version, names OracleResultSetInfo as the class that reads and writes column values, and passes
 * ANSI left outer join building to the intermediate query.
 */
package com.norsanor.ibo.dbsupport.oracle9x;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.dbsupport.oracle.AbstractOracleDatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

public class OracleDatabaseInfo
  extends AbstractOracleDatabaseInfo
{
  
  public String getVendorInfo()
  {
    return "Norsanor Oracle IBO (9.x) Driver";
  }
  
  public String getVersion()
  {
    // Returns null instead of a version string.
    return null;
  }
  
  protected Class getResultSetInfoClass()
  {
    return OracleResultSetInfo.class;
  }
  
  public Object createAnsiLeftOuterJoin(MappingService ms, ClassMappingService cms, Collection tables, Collection filterSegments, IntermediateQuery iql)
  {
    return iql.createAnsiLeftOuterJoin(ms, cms, tables, filterSegments);
  }
}
