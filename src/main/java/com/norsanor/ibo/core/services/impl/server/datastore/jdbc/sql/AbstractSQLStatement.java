/*
 * Base for generated SQL statements: provides a test for LOB column types and a lookup of a
 * filter's column SQL type, and requires each subclass to say whether it goes into a JDBC batch.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql;

import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.jdbc.impl.AttributeFieldMapping;

import java.sql.Types;

public abstract class AbstractSQLStatement {

	protected boolean isLobType(int sqlType) {
		if (   sqlType == Types.BLOB
			|| sqlType == Types.CLOB
			|| sqlType == Types.LONGVARBINARY
			|| sqlType == Types.LONGVARCHAR   ) {
			return true;
		}
		return false;
	}

	protected int getSQLType(FilterSegment fs) {
		Mapping am = fs.getMapping();
		if (am instanceof AttributeFieldMapping) {
			return ((AttributeFieldMapping)am).getTableSQLType();
		}
		// Integer.MAX_VALUE stands for a mapping that is not an AttributeFieldMapping, and it is
		// none of the LOB codes that isLobType checks.
		return Integer.MAX_VALUE;
	}

	/**
	 * Returns true if statement is suitable for statement batches.
	 */
	public abstract boolean isUseBatch();
}
