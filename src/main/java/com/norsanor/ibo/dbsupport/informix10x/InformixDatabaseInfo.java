package com.norsanor.ibo.dbsupport.informix10x;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.jdbc.database.AbstractDatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

public class InformixDatabaseInfo extends AbstractDatabaseInfo {

	public String getVendorInfo() {
		return "Exemplar intelliBO Informix Dynamic Server 10x JDBC 2 Support";
	}

	public String getVersion() {
		return null;
	}

	static Class informixResultSetInfoClass;
	/**
	 * The class is resolved by name on the first call and reused from the static field afterwards.
	 */
	protected Class getResultSetInfoClass() {
		return informixResultSetInfoClass == null ? (informixResultSetInfoClass = classForName("com.norsanor.ibo.dbsupport.informix10x.InformixResultSetInfo")) : informixResultSetInfoClass;
	}

	/**
	 * No join marker is added. The operator sits as given between the two fields, e.g. "A.ID",
	 * "=", "B.AID" gives "A.ID=B.AID".
	 */
	public String createLeftOuterJoin(String tableLeft, String fieldLeft, String operator, String tableRight, String fieldRight) {
		return new StringBuffer().append(fieldLeft).append(operator).append(fieldRight).toString();
	}

	public Object createAnsiLeftOuterJoin(MappingService mappingService, ClassMappingService classMappingService, Collection tables, Collection filterSegments, IntermediateQuery query) {
		return query.createAnsiLeftOuterJoin(mappingService, classMappingService, tables, filterSegments);
	}

	/**
	 * ClassNotFoundException becomes an unchecked NoClassDefFoundError, so callers declare
	 * nothing.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
