/*
 * A virtual field has no column of its own: its value lives as an entry in a Map held by a
 * separate storage field, and only that storage field reaches the database. On select, a
 * navigation to the storage field is added instead of a column. On insert and update, the virtual
 * field's current value is put into the map under vm.getField(). The map is then converted by the
 * TransferOperation when one is set, and the result is added as a FieldSegment for the storage
 * column. A statement already cached for that table is reused when one exists. Delete requests
 * nothing.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectQuery;
import com.norsanor.ibo.jdbc.TransferOperation;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.impl.AbstractValueMapping;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.VirtualMapping;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.StateService;

import java.util.HashMap;
import java.util.Map;

import javax.jdo.spi.PersistenceCapable;

public class PDVirtualMapping extends AbstractMappingPartDatabase {

	/**
	 * The field of the VirtualMapping uses particular field that stores the map.
	 * 
	 * The map (Map&lt;String, Object>) is stored to the storage field in onInsert and onUpdate methods.
	 */
	public void onSelect(SQLSelectQuery selectQuery, SQLSelectKey selectKey) {
		if (D.debugIBO_DATASTORE_JDBC) {
			D.debug("IBO.DATASTORE.JDBC", " .onSelect");
		}

		// getStorage returns the mapping of the field that holds the map. When it is null, nothing
		// is added to the query.
		VirtualMapping m = (VirtualMapping) super.getMapping(selectKey);
		AbstractValueMapping am = (AbstractValueMapping)m.getStorage();
		MappingService ms=(MappingService)selectQuery.getIntermediateQuery().getNamingService().getService("MANAGER_MAPPING");
		
		if (am != null) {
			// The storage mapping is looked up again by field number in the class mapping of the
			// popped navigation's successor class. This makes the mapping used belong to the class
			// actually navigated to.
			ClassMappingService cms = ms.getClassMapping(selectKey.getNavigation().pop().getSuccessorClass());
			am = (AbstractValueMapping) cms.getMappingForFieldNumber(am.getFieldNumber());
			// Builds a navigation to the storage field and selects it, so the whole map column is
			// fetched whenever the virtual field is selected.
			IQLNavigation nav=selectQuery.getIntermediateQuery().getIQL().getFactory().getNavigation(selectKey.getNavigation().pop(), am,false);
			selectQuery.selectNavigation(selectQuery.getIntermediateQuery().getSQLNavigationFactory().getSelectKey(nav));
		}
		
		if (D.debugIBO_DATASTORE_JDBC) {
			D.debug("IBO.DATASTORE.JDBC", " .onSelect finished");
		}
	}

	/**
	 * The Map is stored along with the each individual persistent fields of current persistent object.
	 * 
	 * The map is taken from the container field and the value of current field is set to the map
	 * The modified map is put back to the contained field and is inserted to database. 
	 */
	public void onInsert(MappingService ms, StateService ss, InstanceManager im, StatementCache stmtCache, Mapping mapping) {

		if (D.debugIBO_DATASTORE_JDBC) {
			D.debug("IBO.DATASTORE.JDBC", " .insert");
		}

		PersistenceCapable pc = (PersistenceCapable)im.getManagedInstance();
		// Declared outside the try so the catch block can name the storage table and field in the
		// error.
		JDBCFieldMapping storage = null;

		try {
			VirtualMapping vm = (VirtualMapping) mapping;
			CachedStatement cs = null;
			
			storage = (JDBCFieldMapping) vm.getStorage();
			if (storage != null) {
				Object value = getCurrentValue(vm, im);
				Object container = getCurrentValue(storage, im);

				// A missing map is created and written back to the instance first. The put below
				// then goes into the same HashMap object that was handed to setCurrentValue.
				if (container == null) {
					container = new HashMap<String, Object>();
					setCurrentValue(storage, container, im);
				}

				Object dbContainer = null;
				
				// A container that is not a Map is neither updated nor converted, so dbContainer
				// stays null.
				if (container != null && (container instanceof Map)) {
					((Map)container).put(vm.getField(), value);

					TransferOperation tf = vm.getTransferOperation(); 
					// Without a TransferOperation, dbContainer remains null, and the null test
					// below decides whether anything is written.
					if (tf != null) {
						dbContainer = tf.toDatabase((Map) container);
					}
				}
				
				// The null test is done against the virtual mapping, not the storage mapping,
				// using the converted container.
				if (testNullValue(mapping, dbContainer) == STORE_USER_VALUE) {
					
					ClassMappingService cms = ms.getClassMapping(pc);
					// Re-resolves the storage mapping by field number against the persistent
					// object's own class mapping before building the segment.
					storage = (JDBCFieldMapping) cms.getMappingForFieldNumber(storage.getFieldNumber()); 
						
					FieldSegment fs = new FieldSegment(
							storage,
							storage.getTableName(),
							storage.getTableFieldName(),
							dbContainer,
							storage.getTableSQLType());
				
					// An insert statement already created for this table is reused.
					// getInsertStatement is called only when none is found.
					cs = stmtCache.findInsertStatement(pc,storage.getTableName());
					if(cs==null){
						cs =stmtCache.getInsertStatement(ms.getClassMapping(pc), pc, storage.getTableName());
					}
					cs.addField(fs);
				}
			}
		} catch (Exception e) {
			// Every exception in the block is wrapped as IBO#2018. The detail is "table.field" of
			// the storage mapping, or null when storage was never read.
			throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#2018]", e, 
						storage == null ? null : storage.getTableName() + "." + storage.getFieldName());
		}

		if (D.debugIBO_DATASTORE_JDBC) {
			D.debug("IBO.DATASTORE.JDBC", " .insert finished");
		}

	}

	/**
	 * The Map is updated along with the each individual persistent fields of current persistent object.
	 * 
	 * The map is taken from the container field and the value of current field is set to the map
	 * The modified map is written to database. 
	 */
	public void onUpdate(MappingService ms, StateService ss, InstanceManager im, StatementCache stmtCache, Mapping mapping) {

		if (D.debugIBO_DATASTORE_JDBC) {
			D.debug("IBO.DATASTORE.JDBC", " .onUpdate");
		}

		JDBCFieldMapping storage = null;
		PersistenceCapable pc = (PersistenceCapable)im.getManagedInstance();
		
		try {
			VirtualMapping vm = (VirtualMapping) mapping;
			CachedStatement cs =null;
			
			storage = (JDBCFieldMapping) vm.getStorage();
			if (storage != null) {
				// Unlike onInsert, no map is created when the storage field is null.
				Object container = getCurrentValue(storage, im);
				Object value = getCurrentValue(mapping, im);

				// Without a TransferOperation, the Map object itself, not a converted value,
				// becomes the segment value below. A null or non-Map container is passed on
				// unchanged.
				if (container != null && (container instanceof Map)) {
					((Map) container).put(vm.getField(), value);
					
					TransferOperation tf = vm.getTransferOperation(); 
					if (tf != null) {
						container = tf.toDatabase((Map) container);
					}
				}

				
				// Here the storage mapping is used as declared on the virtual mapping; it is not
				// re-resolved against the object's class mapping.
				if (testNullValue(mapping, container) == STORE_USER_VALUE) {
					FieldSegment fs = new FieldSegment(
							storage,
							storage.getTableName(),
							storage.getTableFieldName(),
							container,
							storage.getTableSQLType()
					);
					
					// Reuses an update statement already created for this table and only creates
					// one when none is cached.
					cs = stmtCache.findUpdateStatement(pc, storage.getTableName());
					if(cs==null){
						cs = stmtCache.getUpdateStatement(ms.getClassMapping(pc), pc, storage.getTableName());
					}
					
					cs.addField(fs);
				}
			}
			
		} catch (Exception e) {
			throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#2018]", e, 
					storage == null ? null : storage.getTableName() + "." + storage.getFieldName());
		}

		if (D.debugIBO_DATASTORE_JDBC) {
			D.debug("IBO.DATASTORE.JDBC", " .onUpdate done");
		}

	}

	/**
	 * Requests no statement and adds no field.
	 */
	public void onDelete(MappingService ms, StateService ss, StatementCache stmtCache, PersistenceCapable pc, Mapping mapping) {
	}

	/**
	 * Silently does nothing for a null mapping or instance manager. Exceptions from setField are
	 * swallowed and only logged when JDBC debugging is on, so callers carry on with the new map
	 * even if the write-back failed.
	 */
	protected void setCurrentValue(Mapping m, Object o, InstanceManager im) {
		try {
			if (m == null) return;
			if (im == null) return;
			im.setField(m.getFieldNumber(), o, false);
		} catch (Exception ex) {
			if (D.debugIBO_DATASTORE_JDBC) {
				D.debug("IBO.DATASTORE.JDBC", ex.getMessage());
			}
		}
	}
}
