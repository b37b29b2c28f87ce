/*
 * Describes the Oracle 10.x driver to the framework: it returns fixed vendor and version strings,
 * names OracleResultSetInfo as the class that reads and binds column values, and builds left outer
 * joins by asking the IntermediateQuery for its ANSI join form.
 */
package com.norsanor.ibo.dbsupport.oracle10x;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.dbsupport.oracle.AbstractOracleDatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

public class OracleDatabaseInfo extends AbstractOracleDatabaseInfo {

  @Override
  public String getVendorInfo() {
    return "Norsanor intelliBO Oracle (10.x) Driver";
  }

  @Override
  public String getVersion() {
    return "1.0";
  }

  @Override
  protected Class getResultSetInfoClass() {
    return OracleResultSetInfo.class;
  }

  @Override
  public Object createAnsiLeftOuterJoin(MappingService ms, ClassMappingService cms, Collection tables, Collection filterSegments, IntermediateQuery iql) {

    return iql.createAnsiLeftOuterJoin(ms, cms, tables, filterSegments);
  }
}
