/*
 * Fills a field from a column holding a Java-serialized object: createIQL takes the first raw
 * row's value for the mapping, deserializes it, passes it through the mapping's exchange operation
 * when one is set, and stores the result as the navigation's value. createFromDatastore does
 * nothing for this mapping.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLResultSet;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.jdbc.ExchangeOperation;
import com.norsanor.ibo.mapping.jdbc.impl.SerializedObjectMapping;
import com.norsanor.ibo.state.InstanceManager;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class POSerializedObjectMapping implements MappingPartObject {
	public POSerializedObjectMapping() {
	}

	public void createFromDatastore(InstanceManager oss, SQLSelectKey navKey,
			JDBCServiceProvider provider, SQLResultSet resultSet) {
	}

	public void createIQL(InstanceManager oss, SQLSelectKey navKey,
			JDBCServiceProvider provider, SQLResultSet resultSet) {

		// A null raw row list means nothing was fetched, so the value is left unset.
		if (resultSet.getRrsList() == null)
			return;

		SerializedObjectMapping m = (SerializedObjectMapping) ((IQLFieldAccess) navKey
				.getNavigation().safePeek()).getIQLField();

		// An empty row list is an error, reported as IBO#0004 with field, table and column names.
		if (resultSet.getRrsList().size() < 1) {
			throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC",
					"[IBO#0004]", "field=" + m.getFieldName() + "; table="
							+ m.getTableName() + "; column="
							+ m.getTableFieldName());
		}

		ResultSetUtilities.RawResultRow rowMap = resultSet.getRrsList().get(0);

		RowTreeItem rti = rowMap.get(m);

		Object value = rti.getValue();
		// The raw value must be a byte array or null; null stays null and still goes through the
		// exchange operation.
		value = deserializeObject(m, (byte[]) value);

		ExchangeOperation exOp = m.getExchangeOperation();
		if (exOp != null)
			value = exOp.fromDatabase(value);

		if (D.debugIBO_DATASTORE_JDBC)
			D.debug("IBO.DATASTORE.JDBC",
					" .create(): fieldName=" + m.getFieldName() + "; value="
							+ value);

		resultSet.setValueIQL(navKey, value);
	}

	/**
	 * Reads one object with ObjectInputStream; any failure, such as a missing class or a corrupt
	 * stream, is rethrown as IBO#0005 with the field, table and column.
	 */
	private Object deserializeObject(SerializedObjectMapping m, byte[] value) {
		try {
			if (value == null)
				return null;

			ByteArrayInputStream byteIn = new ByteArrayInputStream(value);
			ObjectInputStream objectIn = new ObjectInputStream(byteIn);

			return objectIn.readObject();
		} catch (Exception e) {
			throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC",
					"[IBO#0005]", e, "field=" + m.getFieldName() + "; value="
							+ value + "; table=" + m.getTableName()
							+ "; column=" + m.getTableFieldName());
		}
	}
}
