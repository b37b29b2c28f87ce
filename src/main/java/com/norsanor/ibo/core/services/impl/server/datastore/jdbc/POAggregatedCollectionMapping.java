/*
 * Builds the value of an aggregated collection field from a query result. createIQL takes the
 * collection mapping from the top of the select key's navigation and creates a local value from
 * the result set for each element mapping. Non-null values go into a ResultTypeWrapper under
 * consecutive Integer keys, and the wrapper's return value becomes the result for the key.
 * createFromDatastore does nothing.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLResultSet;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.impl.AbstractAggregatedCollectionMapping;
import com.norsanor.ibo.mapping.impl.ResultTypeWrapper;
import com.norsanor.ibo.state.InstanceManager;

import java.util.Iterator;
import java.util.List;

public class POAggregatedCollectionMapping implements MappingPartObject {

	public POAggregatedCollectionMapping() {
	}

	public void createFromDatastore(InstanceManager oss, SQLSelectKey navKey, JDBCServiceProvider provider, SQLResultSet resultSet) {
	}

	public void createIQL(InstanceManager oss, SQLSelectKey navKey, JDBCServiceProvider provider, SQLResultSet resultSet) {
		if (D.debugIBO_DATASTORE_JDBC) {
			D.debug("IBO.DATASTORE.JDBC", " .create");
		}

		// The top of the navigation must be an IQLFieldAccess whose field is an
		// AbstractAggregatedCollectionMapping, otherwise a ClassCastException is thrown.
		AbstractAggregatedCollectionMapping am = (AbstractAggregatedCollectionMapping) ((IQLFieldAccess) navKey
				.getNavigation().safePeek()).getIQLField();

		try {
			List fields = am.getElementMappings();
			// With no element mappings, the method returns without setting any value for navKey.
			if (fields == null){
				return;
			}
			ResultTypeWrapper rw = new ResultTypeWrapper(am.getUserFieldType(), am.getElementType());
			// i counts only non-null values, so keys stay contiguous. For element values A, null,
			// B, the keys are 0 and 1.
			int i = 0; 
			for (Iterator iter = fields.iterator(); iter.hasNext();) {
				Mapping fieldMapping = (Mapping) iter.next();
				Object value = resultSet.createLocalValue(oss, navKey, provider, resultSet, fieldMapping);
				if (value != null) {
					rw.put(new Integer(i), value);
					i++;
				}
			}
			resultSet.setValueIQL(navKey,rw.getReturnValue());
		} catch (Exception e) {
			// Any failure while building elements is rethrown as IBO#2018 naming the collection
			// field.
			throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#2018]", e, am.getFieldName());
		}
	}
}
