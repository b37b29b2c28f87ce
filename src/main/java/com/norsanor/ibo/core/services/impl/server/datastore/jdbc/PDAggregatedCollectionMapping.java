/*
 * Stores an aggregated collection as a fixed, ordered set of hidden element mappings, one per
 * column, so collection items are matched to columns by position. onSelect hands each element
 * mapping to its own mapping part, which adds it to the select. onInsert and onUpdate read the
 * collection, pair item i with element mapping i, and add a field segment to the cached insert or
 * update statement for that element's table. onDelete takes no values; it only fetches the cached
 * delete statement for each element's table. All four do nothing when the collection mapping has
 * no element mappings.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.impl.server.datastore.CollectionUtilities;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.IQL2SQLNavigationFactory;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectQuery;
import com.norsanor.ibo.mapping.AggregatedCollectionMapping;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.jdbc.impl.HiddenMapping;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.StateService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.jdo.spi.PersistenceCapable;

/**
 * Mapping Part of the DatabaseDatastore pertaining to an Aggregated Collection
 */
public class PDAggregatedCollectionMapping extends AbstractMappingPartDatabase {

    @Override
    public void onSelect(SQLSelectQuery selectQuery, SQLSelectKey selectKey) {
        if (D.debugIBO_DATASTORE_JDBC) {
            D.debug("IBO.DATASTORE.JDBC", this + ".onSelect");
        }
        // The select key must resolve to an AggregatedCollectionMapping; any other mapping type
        // makes this cast throw.
        AggregatedCollectionMapping am = (AggregatedCollectionMapping) super.getMapping(selectKey);

        MappingFactory mappingFactory = MappingFactory.getInstance();
        IQLFactory iqlFactory = selectQuery.getIntermediateQuery().getIQL().getFactory();
        IQL2SQLNavigationFactory navFact = selectQuery.getIntermediateQuery().getSQLNavigationFactory();

        // Each element mapping is selected as if it were an ordinary field reached by navigating
        // from the collection's own select key.
        List fields = am.getElementMappings();
        if (fields != null) {
            Iterator iter = fields.iterator();

            while (iter.hasNext()) {
                Mapping fieldMapping = (Mapping) iter.next();
                MappingPartDatabase pd = mappingFactory.getMappingPartDatabase(fieldMapping);
                IQLNavigation nav = iqlFactory.getNavigation(selectKey.getNavigation(), fieldMapping, false);
                // The navigation factory turns the IQL navigation into a SQL select key, so the
                // element's mapping part adds its column exactly as it would for a plain field.
                pd.onSelect(selectQuery, navFact.getSelectKey(nav));
            }
        }

        if (D.debugIBO_DATASTORE_JDBC) {
            D.debug("IBO.DATASTORE.JDBC", this + " onSelect done");
        }
    }

    @Override
    public void onInsert(MappingService ms, StateService ss, InstanceManager im, StatementCache stmtCache, Mapping m) {
        if (D.debugIBO_DATASTORE_JDBC) {
            D.debug("IBO.DATASTORE.JDBC", this + " onInsert");
        }
        HiddenMapping fieldMapping = null;
        PersistenceCapable pc = (PersistenceCapable) im.getManagedInstance();

        try {
            AggregatedCollectionMapping am = (AggregatedCollectionMapping) m;
            CachedStatement cs = null;

            List fields = am.getElementMappings();
            if (fields != null) {

                Object container = getCurrentValue(m, im);
                Collection items = CollectionUtilities.getCollection(container);
                // Copying into an ArrayList gives indexed access in the collection's iteration
                // order, which is what ties items to element mappings by position.
                List col = new ArrayList(items);

                // The loop is driven by the number of element mappings, not the collection size.
                // For example, with 3 element mappings and 2 items, mappings 0 and 1 get the items
                // and mapping 2 gets null; with 4 items, the fourth is never written.
                for (int i = 0; i < fields.size(); i++) {
                    fieldMapping = (HiddenMapping) fields.get(i);
                    Object o;
                    if (i < col.size()) {
                        o = col.get(i);
                    } else {
                        o = null;
                    }

                    // The null test uses the collection mapping m rather than the element mapping,
                    // so the collection's null rules govern every element column. Only
                    // STORE_USER_VALUE adds a column; any other result leaves that element out of
                    // the statement.
                    if (testNullValue(m, o) == STORE_USER_VALUE) {
                        FieldSegment fs = new FieldSegment(fieldMapping, fieldMapping.getTableName(), fieldMapping.getTableFieldName(), o, fieldMapping.getTableSQLType());
                        // The statement is looked up per element by class mapping, instance and
                        // the element's table, so elements stored in different tables go into
                        // separate insert statements; cs only holds the most recent one.
                        cs = stmtCache.getInsertStatement(ms.getClassMapping(pc), pc, fieldMapping.getTableName());
                        cs.addField(fs);
                    }
                }
            }

        } catch (Exception e) {
            // Any failure is rethrown as IBO#2018, naming the table and field of the element
            // mapping being processed when it occurred, or the collection mapping if none was reached.
            throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#2018]", e,
                fieldMapping == null ? String.valueOf(m) :
                (new StringBuffer()).append(fieldMapping.getTableName()).append(".").append(fieldMapping.getFieldName()).toString());
        }

        if (D.debugIBO_DATASTORE_JDBC) {
            D.debug("IBO.DATASTORE.JDBC", this + ".onInsert done");
        }
    }

    /**
     * Works like onInsert, with the same positional pairing and null handling, but adds fields to
     * the cached update statement for each element's table. Items past the last element mapping
     * are ignored, and missing items are passed as null.
     */
    @Override
    public void onUpdate(MappingService ms, StateService ss, InstanceManager im, StatementCache stmtCache, Mapping m) {
        if (D.debugIBO_DATASTORE_JDBC) {
            D.debug("IBO.DATASTORE.JDBC", this + ".onUpdate");
        }
        PersistenceCapable pc = (PersistenceCapable) im.getManagedInstance();
        HiddenMapping fieldMapping = null;

        try {
            AggregatedCollectionMapping am = (AggregatedCollectionMapping) m;
            CachedStatement cs = null;

            List fields = am.getElementMappings();
            if (fields != null) {
                
                Object container = getCurrentValue(m, im);                
                Collection items = CollectionUtilities.getCollection(container);
                List col = new ArrayList(items);
                
                for (int i = 0; i < fields.size(); i++) {
                    fieldMapping = (HiddenMapping) fields.get(i);
                    Object o;
                    if (i < col.size()) {
                        o = col.get(i);
                    } else {
                        o = null;
                    }                  
              
                    if (testNullValue(m, o) == STORE_USER_VALUE) {
                        FieldSegment fs = new FieldSegment(fieldMapping, fieldMapping.getTableName(), 
                                            fieldMapping.getTableFieldName(), o, fieldMapping.getTableSQLType());
                        cs = stmtCache.getUpdateStatement(ms.getClassMapping(pc), pc, fieldMapping.getTableName());
                        cs.addField(fs);
                    }
                }
            }

        } catch (Exception e) {
            throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#2018]", e,
                fieldMapping == null ? String.valueOf(m) :
                (new StringBuffer()).append(fieldMapping.getTableName()).append(".").append(fieldMapping.getFieldName()).toString());
        }

        if (D.debugIBO_DATASTORE_JDBC) {
            D.debug("IBO.DATASTORE.JDBC", this + ".onUpdate done");
        }
    }

    /**
     * No collection value is read. For each element mapping, the cached delete statement for that
     * element's table is fetched, and no fields are added to it.
     */
    @Override
    public void onDelete(MappingService ms, StateService ss, StatementCache stmtCache, PersistenceCapable pc, Mapping mapping) {
        if (D.debugIBO_DATASTORE_JDBC) {
            D.debug("IBO.DATASTORE.JDBC", this + ".onDelete");
        }
        AggregatedCollectionMapping m = (AggregatedCollectionMapping) mapping;

        List fields = m.getElementMappings();
        if (fields != null) {
            Iterator iter = fields.iterator();

            while (iter.hasNext()) {
                HiddenMapping fieldMapping = (HiddenMapping) iter.next();
                stmtCache.getDeleteStatement(ms.getClassMapping(pc), pc, fieldMapping.getTableName());
            }
        }

        if (D.debugIBO_DATASTORE_JDBC) {
            D.debug("IBO.DATASTORE.JDBC", this + ".onDelete done");
        }
    }
}
