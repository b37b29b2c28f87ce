/*
 * Answers the dialect questions of AbstractDatabaseInfo with fixed values: InformixResultSetInfo
 * as the result-set handler class, a constant vendor description and a null version, plus a left
 * join condition built only from the field expressions.
 */
package com.norsanor.ibo.dbsupport.informix93;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.jdbc.database.AbstractDatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

/**
 * Database info for Informix 9.x.
 */
public class InformixDatabaseInfo extends AbstractDatabaseInfo {

	protected Class getResultSetInfoClass() {
		return InformixResultSetInfo.class;
	}
	
	public String getVendorInfo() {
		return "Norsanor intelliBO Informix Dynamic Server 9.3 JDBC 2 Support";
	}

	public String getVersion() {
		return null;
	}

	/*
	 * Addjusting the "old" Informix left join joining given fields
	 * (non-Javadoc)
	 * @see com.norsanor.ibo.jdbc.database.AbstractDatabaseInfo#createLeftOuterJoin(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public String createLeftOuterJoin(String tableLeft, String fieldLeft, String operator, String tableRight, String fieldRight) {
		
		// Both table names go unused; the result is the two field expressions joined by the
		// operator with nothing between them, so ("a.id", "=", "b.id") gives "a.id=b.id".
		StringBuffer sb = new StringBuffer();
		sb.append(fieldLeft);
		sb.append(operator);
		sb.append(fieldRight);
		return sb.toString();
	}
	
	public Object createAnsiLeftOuterJoin(MappingService ms, ClassMappingService cms, Collection tables, Collection filterSegments, IntermediateQuery iql) {
		throw new UnsupportedOperationException("Method createAnsiLeftOuterJoin not yet implemented");
	}
}
