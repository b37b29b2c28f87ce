/*
 * Maps one persistent field onto several database columns, possibly in different tables. On write,
 * the field's exchange operation converts the current value into a Map keyed by sub-field name,
 * and each JDBC sub-field takes its entry from that map and adds it to the insert or update
 * statement for its own table. On select, each sub-field mapping is resolved on the owning class
 * and handed to its own database mapping part. On delete, a delete statement is requested for each
 * sub-field's table.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.IQL2SQLNavigationFactory;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectQuery;
import com.norsanor.ibo.jdbc.ExchangeOperation;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.MultiSrcFieldMapping;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.StateService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jdo.spi.PersistenceCapable;

public class PDMultiSrcFieldMapping extends AbstractMappingPartDatabase {
  public void onDelete(MappingService ms, StateService ss, StatementCache stmtCache, PersistenceCapable pc, Mapping mapping) {
    // Log additional information
    if (D.debugIBO_MAPPING_JDBC)
      D.debug("IBO.MAPPING.JDBC", "call to PDMultiSrcMapping.onDelete");

    // Prepare
    MultiSrcFieldMapping m = (MultiSrcFieldMapping) mapping;
    List fields = m.getFieldMappings();
    if (fields != null) {
      Iterator iter = fields.iterator();
      while (iter.hasNext()) {
        JDBCFieldMapping fieldMapping = (JDBCFieldMapping) iter.next();
        // The returned statement is not kept here; only the cache is changed, so a field stored
        // across two tables requests a delete for both tables.
        stmtCache.getDeleteStatement(ms.getClassMapping(pc), pc, fieldMapping.getTableName());
      }
    }
  }

  public void onInsert(MappingService ms, StateService ss, InstanceManager im, StatementCache stmtCache, Mapping m) {
    // Prepare
    PersistenceCapable pc = (PersistenceCapable) im.getManagedInstance();

    try {
      // Take new value
      MultiSrcFieldMapping am = (MultiSrcFieldMapping) m;
      // The whole field value is converted in one step, because the exchange operation decides how
      // it is split into columns.
      Object targetValue = getCurrentValue(m, im);

      // Build a map with the values. Transform the value into a
      // database type
      ExchangeOperation eo = am.getExchangeOperation();
      if (eo == null) {
        throw new RuntimeException("PDMultiSrcFieldMapping: Expected exchange operation.");
      }

      Object toDB = eo.toDatabase(targetValue);
      // A null conversion result means nothing is written, and the null check below is skipped as
      // well.
      if (toDB == null) {
        return;
      }
      if (!(toDB instanceof Map)) {
        throw new RuntimeException("PDMultiSrcFieldMapping: Expected Map as result from an ExchangeOperation.toDatabase call.");
      }
      Map container = (Map) toDB;

      // Now run through the list and make assignments to the data tables
      CachedStatement cs = null;
      List fields = am.getFieldMappings();
      if (fields != null) {
        Iterator iter = fields.iterator();
        while (iter.hasNext()) {
          JDBCFieldMapping afm = (JDBCFieldMapping) iter.next();

          // Enter with data from map.
          Object dbValue = container.get(afm.getFieldName());
          // Only a sub-value that testNullValue classifies as a user value is written, so a null
          // entry, or a sub-field missing from the map, leaves its column out of the statement.
          if (testNullValue(m, dbValue) != STORE_USER_VALUE) {
            continue;
          }

          // Prepare field segment for inclusion
          cs = stmtCache.getInsertStatement(ms.getClassMapping(pc), pc, afm.getTableName());
          // The table column name is passed for both name arguments of the segment, where the
          // many-to-many mapping passes a table name and a column.
          FieldSegment fs = new FieldSegment(m, afm.getTableFieldName(), afm.getTableFieldName(), dbValue, afm.getTableSQLType());
          cs.addField(fs);
        }
      }
    } catch (Exception e) {
      // Every failure, including the two RuntimeExceptions above, is wrapped in one IBO#2018 error
      // that carries the field name.
      throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#2018]", e, m.getFieldName());
    }
  }

  public void onSelect(SQLSelectQuery selectQuery, SQLSelectKey selectKey) {
    // Build a navigation
    MultiSrcFieldMapping am = (MultiSrcFieldMapping) super.getMapping(selectKey);
    MappingService ms = (MappingService) selectQuery.getIntermediateQuery().getNamingService().getService("MANAGER_MAPPING");
    MappingFactory mappingFactory = MappingFactory.getInstance();
    IQLFactory iqlFactory = selectQuery.getIntermediateQuery().getIQL().getFactory();

    IQL2SQLNavigationFactory navFact = selectQuery.getIntermediateQuery().getSQLNavigationFactory();

    // Select each underlying field mapping of the owning class
    List fields = am.getFieldMappings();
    if (fields != null) {
      Iterator iter = fields.iterator();
      // pop() steps back from this field's navigation to the owner, whose successor class gives
      // the class actually being read.
      ClassMappingService cms = ms.getClassMapping(selectKey.getNavigation().pop().getSuccessorClass());
      while (iter.hasNext()) {
        Mapping fieldMapping = (Mapping) iter.next();
        // Each sub-field is re-resolved by field number on the owning class, so a subclass's
        // mapping for that number takes the place of the declared one.
        fieldMapping = cms.getMappingForFieldNumber(fieldMapping.getFieldNumber());
        MappingPartDatabase pd = mappingFactory.getMappingPartDatabase(fieldMapping);
        IQLNavigation nav = iqlFactory.getNavigation(selectKey.getNavigation(), fieldMapping, false);
        pd.onSelect(selectQuery, navFact.getSelectKey(nav));
      }
    }
  }

  // Use the same handling as in onInsert
  public void onUpdate(MappingService ms, StateService ss, InstanceManager im, StatementCache stmtCache, Mapping m) {
    // Prepare
    PersistenceCapable pc = (PersistenceCapable) im.getManagedInstance();
    // Follows the same steps as onInsert, except that each sub-value goes into the cached update
    // statement for its table.
    try {
      // Take new value
      MultiSrcFieldMapping am = (MultiSrcFieldMapping) m;
      Object targetValue = getCurrentValue(m, im);

      // Build a map with the values. Transform the value into a
      // database type
      ExchangeOperation eo = am.getExchangeOperation();
      if (eo == null) {
        throw new RuntimeException("PDMultiSrcFieldMapping: Expected exchange operation.");
      }
      Object toDB = eo.toDatabase(targetValue);
      // A null conversion result leaves the existing columns untouched, because no update fields
      // are added.
      if (toDB == null) {
        return;
      }
      if (!(toDB instanceof Map)) {
        throw new RuntimeException("PDMultiSrcFieldMapping: Expected Map as result from an ExchangeOperation.toDatabase call.");
      }
      Map container = (Map) toDB;

      // Now run through the list and make assignments to the data tables
      CachedStatement cs = null;
      List fields = am.getFieldMappings();
      if (fields != null) {
        Iterator iter = fields.iterator();
        while (iter.hasNext()) {
          JDBCFieldMapping afm = (JDBCFieldMapping) iter.next();

          // Enter with data from map.
          Object dbValue = container.get(afm.getFieldName());
          // A sub-value that testNullValue does not classify as a user value is not added as an
          // update field, so that column keeps its stored value.
          if (testNullValue(m, dbValue) != STORE_USER_VALUE) {
            continue;
          }

          // Prepare field segment for inclusion
          cs = stmtCache.getUpdateStatement(ms.getClassMapping(pc), pc, afm.getTableName());
          FieldSegment fs = new FieldSegment(m, afm.getTableFieldName(), afm.getTableFieldName(), dbValue, afm.getTableSQLType());
          cs.addField(fs);
        }
      }
    } catch (Exception e) {
      // Uses the same IBO#2018 wrapping as onInsert, so insert and update failures are reported in
      // the same way.
      throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#2018]", e, m.getFieldName());
    }
  }
}
