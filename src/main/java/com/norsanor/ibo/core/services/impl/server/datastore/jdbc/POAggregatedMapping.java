/*
 * Rebuilds an aggregated object from a query result. The element type is instantiated through its
 * no-argument constructor, and a local value is created from the result set for each attribute
 * mapping. Each non-null value is written by reflection into the field of the same name, and the
 * finished object is set as the result for the select key. createFromDatastore does nothing.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLResultSet;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.jdbc.impl.AggregatedMapping;
import com.norsanor.ibo.state.InstanceManager;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

public class POAggregatedMapping implements MappingPartObject {

	public POAggregatedMapping() {
	}

	public void createFromDatastore(InstanceManager oss, SQLSelectKey navKey, JDBCServiceProvider provider, SQLResultSet resultSet) {
	}

	public void createIQL(InstanceManager oss, SQLSelectKey navKey, JDBCServiceProvider provider, SQLResultSet resultSet) {
		Mapping fieldMapping = null;
		AggregatedMapping am = (AggregatedMapping) ((IQLFieldAccess) navKey.getNavigation().safePeek()).getIQLField();

		Class c = am.getElementType();
		Object ret = null;
		try {
			// Class.newInstance needs an accessible no-argument constructor. Any failure is
			// rethrown as IBO#2018 naming the mapping.
			ret = c.newInstance();
		} catch (Exception e) {
			throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#2018]", e, am.toString());
		}

		// With a null attribute list, the freshly constructed object is still set as the result,
		// holding only its constructor defaults.
		List fields = am.getAttributeMappings();
		if (fields != null) {
			for (Iterator iter = fields.iterator(); iter.hasNext();) {
				fieldMapping = (Mapping) iter.next();
				Object value = resultSet.createLocalValue(oss, navKey, provider, resultSet, fieldMapping);

				// Null values are skipped, so such a field keeps whatever value the constructor
				// gave it.
				if (value != null) {
					// The field is found by the mapping's field name. If findField returns null,
					// field.set throws NullPointerException, which the catch below wraps as
					// IBO#2018.
					Field field = JDOUtilities.findField(c, fieldMapping.getFieldName());
					try {
						field.set(ret, value);
					} catch (Exception e) {
						throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#2018]", e, fieldMapping.toString());
					}
				}
			}
		}
		resultSet.setValueIQL(navKey,ret);
	}
}
