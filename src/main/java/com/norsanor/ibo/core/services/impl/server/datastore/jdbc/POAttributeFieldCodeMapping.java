/*
 * Turns the raw column value of a code-mapped attribute into the field value. The first raw result
 * row is read for this mapping. The exchange operation's fromDatabase is applied when one is set,
 * then getFieldValueFromCode translates the result, which becomes the value for the select key.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLResultSet;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.jdbc.ExchangeOperation;
import com.norsanor.ibo.mapping.jdbc.impl.AttributeCodeMapping;
import com.norsanor.ibo.state.InstanceManager;

public class POAttributeFieldCodeMapping implements MappingPartObject {

	public POAttributeFieldCodeMapping() {
	}

	public void createFromDatastore(InstanceManager oss, SQLSelectKey navKey, JDBCServiceProvider provider, SQLResultSet resultSet) {
	}

	public void createIQL(InstanceManager oss, SQLSelectKey navKey, JDBCServiceProvider provider, SQLResultSet resultSet) {
		// A null row list sets nothing. An empty list is an error (IBO#0004) naming the field,
		// table and column.
		if (resultSet.getRrsList() == null) return;
		AttributeCodeMapping m = (AttributeCodeMapping) ((IQLFieldAccess) navKey.getNavigation().safePeek()).getIQLField();
		if (resultSet.getRrsList().size() < 1) 
			throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#0004]",
						"field=" + m.getFieldName() +
						"; table=" + m.getTableName() +
						"; column=" + m.getTableFieldName());
		
		// Only the first row is read; any further rows are ignored.
		ResultSetUtilities.RawResultRow rowMap = resultSet.getRrsList().get(0);
		// The row must hold an item keyed by this exact mapping, otherwise rti.getValue() throws
		// NullPointerException.
		RowTreeItem rti = rowMap.get(m);
		Object value = rti.getValue();
		
		ExchangeOperation exOp = m.getExchangeOperation();
		if(exOp != null) {
			value = exOp.fromDatabase(value);
		}
		// Code translation runs after the exchange conversion, so it sees the converted value.
		value = m.getFieldValueFromCode(value);
		resultSet.setValueIQL(navKey,value);
	}
}
