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

	static Class resultSetInfoClass;
	
	protected Class getResultSetInfoClass() {
		// The class is loaded by name on the first call and cached in the static field. If it
		// cannot be found, a NoClassDefFoundError is thrown.
		return (resultSetInfoClass == null?
				(resultSetInfoClass = classForName("com.norsanor.ibo.dbsupport.informix93.InformixResultSetInfo")) 
				: resultSetInfoClass);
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
		
		// Table names are ignored. The result is the two fields joined by the operator with no
		// spacing, so "a.id", "=", "b.id" gives "a.id=b.id".
		StringBuffer sb = new StringBuffer();
		sb.append(fieldLeft);
		sb.append(operator);
		sb.append(fieldRight);
		return sb.toString();
	}
	
	public Object createAnsiLeftOuterJoin(MappingService ms, ClassMappingService cms, Collection tables, Collection filterSegments, IntermediateQuery iql) {
		throw new UnsupportedOperationException("Method createAnsiLeftOuterJoin not yet implemented");
	}


/**
 * Helper methods for the static fields
 **/
static Class classForName(String className) {
    try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    // Rethrown as an Error so callers need not declare it and catch(Exception) blocks do not
	    // absorb it.
	    throw new NoClassDefFoundError(e.getMessage());
	}
}
	
}
