/*
 * Informix dialect description: vendor text, a null version, InformixResultSetInfo for result
 * sets, and join conditions written without any outer-join marker.
 */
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

	protected Class getResultSetInfoClass() {
		return InformixResultSetInfo.class;
	}

	public String createLeftOuterJoin(String tableLeft, String fieldLeft, String operator, String tableRight, String fieldRight) {
		// The table names are ignored and nothing is inserted besides the operator, so A.X, "="
		// and B.Y give A.X=B.Y.
		return new StringBuffer().append(fieldLeft).append(operator).append(fieldRight).toString();
	}

	public Object createAnsiLeftOuterJoin(MappingService mappingService, ClassMappingService classMappingService, Collection tables, Collection filterSegments, IntermediateQuery query) {
		// Calls the four-argument IntermediateQuery overload, passing no boolean flag.
		return query.createAnsiLeftOuterJoin(mappingService, classMappingService, tables, filterSegments);
	}
}
