/*
 * Describes the Mckoi database to the JDBC layer: a fixed vendor string, a null version,
 * MckoiResultSetInfo as the class that converts column values, and the join builders.
 */
package com.norsanor.ibo.dbsupport.mckoi;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.jdbc.database.AbstractDatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

public class MckoiDatabaseInfo extends AbstractDatabaseInfo{
  
  public String getVendorInfo(){
    return "Norsanor intelliBO Mckoi Support";
  }

  public String getVersion(){
    return null;
  }

  protected Class getResultSetInfoClass(){
    return MckoiResultSetInfo.class;
  }

  /**
   * Only fieldLeft, operator and fieldRight are joined, with no spaces; both table arguments are
   * unused.
   */
  public String createLeftOuterJoin(String tableLeft, String fieldLeft, String operator, String tableRight, String fieldRight){
    return new StringBuffer().append(fieldLeft).append(operator).append(fieldRight).toString();
  }

  /**
   * The ANSI join is built wholly by the query from the mapping services, tables and filter
   * segments.
   */
  public Object createAnsiLeftOuterJoin(MappingService mappingService, ClassMappingService classMappingService, Collection tables, Collection filterSegments, IntermediateQuery query){
    return query.createAnsiLeftOuterJoin(mappingService, classMappingService, tables, filterSegments);
  }
}
