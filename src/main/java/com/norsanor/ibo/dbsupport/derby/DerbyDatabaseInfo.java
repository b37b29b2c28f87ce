package com.norsanor.ibo.dbsupport.derby;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.jdbc.database.AbstractDatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

public class DerbyDatabaseInfo extends AbstractDatabaseInfo {
    static Class resultSetInfoClass;

    public DerbyDatabaseInfo() {
    }

    @Override
    public String getVendorInfo() {
        return "Norsanor intelliBO Derby Support";
    }

    @Override
    public String getVersion() {
        return null;
    }

    /**
     * The result-set helper class is loaded by name on the first call and kept in the static
     * field. If it is missing, a NoClassDefFoundError is thrown.
     */
    @Override
    protected Class getResultSetInfoClass() {
        return resultSetInfoClass == null ? 
                (resultSetInfoClass = loadClass("com.norsanor.ibo.dbsupport.derby.DerbyResultSetInfo")) : 
                    resultSetInfoClass;
    }

    /**
     * Only the two field expressions and the operator form the condition. For example, "A.X", "=",
     * "B.Y" gives "A.X=B.Y".
     */
    @Override
    public String createLeftOuterJoin(String tableLeft, String fieldLeft, String operator, String tableRight, String fieldRight) {
        return new StringBuffer()
        .append(fieldLeft)
        .append(operator)
        .append(fieldRight)
        .toString();
    }

    public Object createAnsiLeftOuterJoin(MappingService ms, ClassMappingService cms, Collection tables, Collection filterSegments, IntermediateQuery iql) {
        return iql.createAnsiLeftOuterJoin(ms,cms,tables,filterSegments);
    }
  /**
   * Wraps the checked ClassNotFoundException in an Error, so callers need no throws clause.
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
