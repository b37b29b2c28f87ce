/*
 * Sets the value of a column-mapped attribute from the first raw result row. The row item is
 * looked up by the mapping itself. If that fails, it falls back to a key with the same field
 * number whose container class is the mapping's container class or a subclass of it. After the
 * optional exchange conversion, a null destined for a primitive field is replaced by that
 * primitive's zero value.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLResultSet;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.jdbc.ExchangeOperation;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;
import com.norsanor.ibo.state.InstanceManager;

import java.util.Iterator;

public class POAttributeFieldMapping implements MappingPartObject {

	public POAttributeFieldMapping() {
	}

	public void createFromDatastore(InstanceManager oss, SQLSelectKey navKey, JDBCServiceProvider provider, SQLResultSet resultSet) {
	}

	public void createIQL(InstanceManager oss, SQLSelectKey navKey, JDBCServiceProvider provider, SQLResultSet resultSet) {
		// A null row list sets nothing. An empty list is an error (IBO#0004).
		if (resultSet.getRrsList()==null) return;
		JDBCFieldMapping m = (JDBCFieldMapping) ((IQLFieldAccess) navKey.getNavigation().safePeek()).getIQLField();

		if (resultSet.getRrsList().size() < 1) 
			throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#0004]",
					"field=" + m.getFieldName() +
					"; table=" + m.getTableName() +
					"; column=" + m.getTableFieldName());

		ResultSetUtilities.RawResultRow rowMap = resultSet.getRrsList().get(0);
		RowTreeItem rti = rowMap.get(m);
		
		// The row may be keyed by a different mapping object for the same field, so a direct
		// lookup can miss.
		if (rti == null) {
			// Looks up the mapping which matches this field number
			for (Iterator iter = rowMap.keySet().iterator(); iter.hasNext(); ) {
				Mapping am = (Mapping)iter.next();
				// Test that the field numbers are same and container is matching class
				if (am.getFieldNumber() == m.getFieldNumber() && m.getContainerClass().isAssignableFrom(am.getContainerClass())) {
					rti = rowMap.get(am);
					break;
				}
			}
		}
		
		// Still null? Then return the method call
		if (rti == null) return;
		
		Object value = rti.getValue();
		
		ExchangeOperation exOp = m.getExchangeOperation();
		if(exOp != null) {
			value = exOp.fromDatabase(value);
		}
		
		// A primitive field cannot hold null, so a null column value that is still null after the
		// exchange conversion is replaced by 0, 0.0, the zero char or false.
		if ((value == null) && (m.getClassFieldType() != null) && (m.getClassFieldType().isPrimitive())) {
			Class pClass = m.getClassFieldType();
			if (pClass == int.class) {
				resultSet.setValueIQL(navKey, new Integer(0));
				return;
			}
			if (pClass == byte.class) {
				resultSet.setValueIQL(navKey, new Byte((byte)0));
				return;
			}
			if (pClass == double.class) {
				resultSet.setValueIQL(navKey, new Double(0));
				return;
			}
			if (pClass == float.class) {
				resultSet.setValueIQL(navKey, new Float(0));
				return;
			}
			if (pClass == long.class) {
				resultSet.setValueIQL(navKey, new Long(0));
				return;
			}
			if (pClass == short.class) {
				resultSet.setValueIQL(navKey, new Short((short)0));
				return;
			}
			if (pClass == char.class) {
				resultSet.setValueIQL(navKey, new Character((char)0));
				return;
			}
			if (pClass == boolean.class) {
				resultSet.setValueIQL(navKey, new Boolean(false));
				return;
			}
		}
		
		if (D.debugIBO_DATASTORE_JDBC) {
			D.debug("IBO.DATASTORE.JDBC", ".create(): fieldName=" + m.getFieldName() + "; value=" + value);
		}		
		
		// Reached for non-null values and for null values on reference-typed fields, which stay
		// null.
		resultSet.setValueIQL(navKey,value);
	}
}
