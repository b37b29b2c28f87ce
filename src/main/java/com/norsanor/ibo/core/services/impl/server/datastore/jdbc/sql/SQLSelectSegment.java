/*
 * Renders the select list once at construction as comma-separated 'fullName as uniqueName' items
 * from result field segments, in iteration order, and toSQL returns that fixed text.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql;

import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultFieldSegment;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SQLSelectSegment {

	private String value;

	public SQLSelectSegment(Collection fieldSegments) {
		StringBuffer sb = new StringBuffer();
		Map usedTables = new HashMap();
		Iterator it = fieldSegments.iterator();
		boolean isFirst = true;

		// An empty collection yields an empty string.
		while (it.hasNext()) {
			if (!isFirst) {
				sb.append(',');
			}
			ResultFieldSegment rfs  = (ResultFieldSegment)it.next();
			sb.append(rfs.getFullSQLFieldName());
			sb.append(" as ");
			sb.append(rfs.getUniqueFieldName());
			usedTables.put( rfs.getUniqueTableName(),
							rfs.getTableName());
			isFirst = false;
		}
		value = sb.toString();
	}

	public String toSQL() {
		return value;
	}
}
