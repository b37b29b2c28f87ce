/*
 * Declares the object-side operations that each kind of mapping provides, reading values out of an
 * SQLResultSet for a select key. MappingFactory picks the implementation for a mapping.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLResultSet;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.state.InstanceManager;

public interface MappingPartObject {

	public void createIQL(InstanceManager instanceManager, SQLSelectKey from,
			JDBCServiceProvider storeManager, SQLResultSet resultSet);

	public void createFromDatastore(InstanceManager instanceManager,
			SQLSelectKey key, JDBCServiceProvider storeManager,
			SQLResultSet resultSet);

}
