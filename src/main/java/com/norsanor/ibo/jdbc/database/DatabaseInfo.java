/*
 * Describes one database product for SQL generation: vendor and version text, a result set helper,
 * and two ways of building left outer joins. One join form uses raw table and field names, the
 * other uses mapping and query structures.
 */
package com.norsanor.ibo.jdbc.database;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

public interface DatabaseInfo
{
  void init(DatabaseSupportConfiguration databaseSupportConfiguration);

  String getVendorInfo();

  String getVersion();

  ResultSetInfo getResultSetInfo();

  String createLeftOuterJoin(String tableLeft,
                             String fieldLeft,
                             String operator,
                             String tableRight,
                             String fieldRight);

  /**
   * Returns a plain Object, so the form of the ANSI join result is left to each implementation.
   */
  Object createAnsiLeftOuterJoin(MappingService ms,
                                 ClassMappingService cms,
                                 Collection tables,
                                 Collection filterSegments,
                                 IntermediateQuery iql);
}
