/*
 * Builds a single field value from several database columns. createIQL reads each listed column
 * through resultSet.createLocalValue and collects the values in a map keyed by field name. It
 * passes that map to the mapping's exchange operation, which converts it into the field value, and
 * stores the result with setValueIQL. createFromDatastore does nothing for this mapping type.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLResultSet;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.jdbc.ExchangeOperation;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.jdbc.impl.MultiSrcFieldMapping;
import com.norsanor.ibo.state.InstanceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class POMultiSrcFieldMapping implements MappingPartObject {

  public POMultiSrcFieldMapping() {
    super();
  }
  /**
   * @see com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingPartObject#createFromDatastore(com.norsanor.ibo.state.InstanceManager, com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey, com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider, com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLResultSet)
   */
  public void createFromDatastore(InstanceManager oss, SQLSelectKey navKey, JDBCServiceProvider provider, SQLResultSet resultSet) {
  }
  /**
   * @see com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingPartObject#createIQL(com.norsanor.ibo.state.InstanceManager, com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey, com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider, com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLResultSet)
   */
  public void createIQL(InstanceManager oss, SQLSelectKey navKey, JDBCServiceProvider provider, SQLResultSet resultSet) {
    Mapping fieldMapping = null;
    // The top of the navigation must be a field access whose field is a MultiSrcFieldMapping.
    MultiSrcFieldMapping am = (MultiSrcFieldMapping) ((IQLFieldAccess) navKey.getNavigation().safePeek()).getIQLField();
    ExchangeOperation eo = am.getExchangeOperation();
    // A missing exchange operation fails before any column is read.
    if (eo == null)
      throw new RuntimeException("PDMultiSrcFieldMapping: Expected exchange operation.");
    // The map is keyed by field name, so two mappings with the same name leave only the later
    // value.
    Map dbData = new HashMap();
    List fields = am.getFieldMappings();
    // With no field list, fromDatabase receives an empty map.
    if (fields != null) {
      Iterator iter = fields.iterator();
      while (iter.hasNext()) {
        fieldMapping = (Mapping) iter.next();
        Object value = resultSet.createLocalValue(oss, navKey, provider, resultSet, fieldMapping);
        dbData.put(fieldMapping.getFieldName(), value);
      }
    }
    Object ret = eo.fromDatabase(dbData);
    resultSet.setValueIQL(navKey, ret);
  }
}
