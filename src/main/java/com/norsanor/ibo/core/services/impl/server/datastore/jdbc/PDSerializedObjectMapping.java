/*
 * Stores a field's value in a binary column by Java-serializing it. On select, the column is
 * registered as a result segment of the query. On insert and update, the current field value is
 * read, and processing stops unless testNullValue returns STORE_USER_VALUE. Otherwise executeExOp
 * converts the value, toByteArray serializes it, and the bytes are added as a FieldSegment to the
 * statement cached for the mapping's table. On delete, the cache is only asked for the table's
 * delete statement, and no fields are added.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLAttribute;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectQuery;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.jdbc.impl.SerializedObjectMapping;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.StateService;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import javax.jdo.spi.PersistenceCapable;

public class PDSerializedObjectMapping extends PDAbstractAttributeFieldMapping implements MappingPartDatabase {

	@Override
	public void onSelect(SQLSelectQuery selectQuery, SQLSelectKey selectKey) {
		// The mapping behind the select key must be a SerializedObjectMapping, otherwise the cast
		// throws ClassCastException.
		SerializedObjectMapping m = (SerializedObjectMapping) super.getMapping(selectKey);
		// The column is resolved in the table reached through the key's navigation, so the same
		// field joined along different paths yields distinct attributes.
		SQLAttribute attr = selectQuery.getIntermediateQuery().getSQLNavigationFactory().fetchAttribute(
				m.getTableName(), selectKey.getNavigation(), m.getTableFieldName());
		selectQuery.addResultFieldSegment(attr, m.getUserFieldType(), m.getTableSQLType(), true);
	}

	/**
	 * The byte[] for the binary data is retrieved and put into a new FieldSegment
	 */
	@Override
	public void onInsert(MappingService ms, StateService ss, InstanceManager im, StatementCache stmtCache, Mapping mapping) {

		PersistenceCapable pc = (PersistenceCapable)im.getManagedInstance();
		SerializedObjectMapping m = (SerializedObjectMapping) mapping;
		CachedStatement cs = null;

		// The insert statement is fetched before the null test, so the table's statement exists in
		// the cache even when this column is skipped.
		cs = stmtCache.getInsertStatement(ms.getClassMapping(pc), pc, m.getTableName());
		Object value = getCurrentValue(m, im);
		// Any result other than STORE_USER_VALUE leaves the column out of the statement entirely.
		if (testNullValue(m, value) != STORE_USER_VALUE) return; // skip further processing if value is null

		// The exchange operation runs before serialization, so the stored bytes hold the converted
		// value, not the raw field value.
		value = executeExOp(m, value);

		FieldSegment fs = new FieldSegment(
				m,
				m.getTableName(),
				m.getTableFieldName(),
				toByteArray(m, value),
				m.getTableSQLType());

		cs.addField(fs);
	}

	/**
	 * The byte[] for the Serialized object is retrieved and put into a new FieldSegment
	 */
	@Override
	public void onUpdate(MappingService ms, StateService ss, InstanceManager im, StatementCache stmtCache, Mapping mapping) {
		SerializedObjectMapping m = (SerializedObjectMapping)mapping;
		PersistenceCapable pc = (PersistenceCapable)im.getManagedInstance();

		CachedStatement cs = stmtCache.getUpdateStatement(ms.getClassMapping(pc), pc, m.getTableName());
		// Unlike onInsert, the value is read directly from the instance manager by field number
		// rather than through getCurrentValue.
		Object value = im.getField(m.getFieldNumber(), false);
		if (testNullValue(m, value) != STORE_USER_VALUE) return; // skip further processing if value is null

		value = executeExOp(m, value);

		FieldSegment fs = new FieldSegment(
				m,
				m.getTableName(),
				m.getTableFieldName(),
				toByteArray(m, value),
				m.getTableSQLType());

		cs.addField(fs);
	}

	@Override
	public void onDelete(MappingService ms, StateService ss, StatementCache stmtCache, PersistenceCapable pc, Mapping mapping) {
		SerializedObjectMapping m = (SerializedObjectMapping) mapping;
		stmtCache.getDeleteStatement(ms.getClassMapping(pc), pc, m.getTableName());
	}

	/**
	 * Writes one object graph into an in-memory stream. Any failure, such as a value that is not
	 * Serializable, is rethrown as runtime error IBO#0003 naming the field, value, table and
	 * column.
	 */
	private byte[] toByteArray(SerializedObjectMapping m, Object value) {
		try {
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			ObjectOutputStream oOut = new ObjectOutputStream(bOut);
			oOut.writeObject(value);
			return bOut.toByteArray();
		} catch (Exception e) {
			throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#0003]", e,
				"field=" + m.getFieldName() + "; value=" + value  + "; table=" + m.getTableName() + "; column=" + m.getTableFieldName());
		}
	}
}
