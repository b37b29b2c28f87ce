package com.norsanor.ibo.dbsupport.oracle10x;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.dbsupport.oracle.AbstractOracleDatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

public class OracleDatabaseInfo extends AbstractOracleDatabaseInfo {
  static Class resultSetInfoClass;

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
    // Loads the result-set helper by name on first call and caches it in a static field; later
    // calls reuse the same Class.
    return resultSetInfoClass != null
        ? resultSetInfoClass
        : (resultSetInfoClass = loadClass("com.norsanor.ibo.dbsupport.oracle10x.OracleResultSetInfo"));
  }

  @Override
  public Object createAnsiLeftOuterJoin(MappingService ms, ClassMappingService cms, Collection tables, Collection filterSegments, IntermediateQuery iql) {

    return iql.createAnsiLeftOuterJoin(ms, cms, tables, filterSegments);
  }

  /**
   * Turns a missing class into an unchecked NoClassDefFoundError, so callers need no
   * checked-exception handling and a missing driver class fails at first use.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
