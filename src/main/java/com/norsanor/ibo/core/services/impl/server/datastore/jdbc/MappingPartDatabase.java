/*
 * Declares the database-side operations that each kind of mapping provides. MappingFactory hands
 * back the right implementation for a mapping. That implementation either adds to a select query
 * or writes its part of an insert, update or delete through a StatementCache.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectQuery;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.StateService;

import javax.jdo.spi.PersistenceCapable;

public interface MappingPartDatabase {

	public void onSelect(SQLSelectQuery query, SQLSelectKey key);

	public void onInsert(MappingService mappings, StateService states,
			InstanceManager instanceManager, StatementCache statementCache,
			Mapping mapping);

	public void onUpdate(MappingService mappings, StateService states,
			InstanceManager instanceManager, StatementCache statementCache,
			Mapping mapping);

	/**
	 * Unlike insert and update, delete takes the persistent instance itself and no
	 * InstanceManager.
	 */
	public void onDelete(MappingService mappings, StateService states,
			StatementCache statementCache, PersistenceCapable pc, Mapping mapping);

}
