/*
 * Dialect description whose simple joins carry a trailing (+) outer-join marker;
 * createAnsiLeftOuterJoin delegates to IntermediateQuery with the flag true.
 */
package com.norsanor.ibo.dbsupport.h2;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.jdbc.database.AbstractDatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

public class H2DatabaseInfo extends AbstractDatabaseInfo {
	private static final boolean DEBUG = false;

	public String getVendorInfo() {
		return "Exemplar HypersonicSQL Driver";
	}

	public String getVersion() {
		return null;
	}

	protected Class getResultSetInfoClass() {
		return H2ResultSetInfo.class;
	}

	public String createLeftOuterJoin(String tableLeft, String fieldLeft, String operator, String tableRight, String fieldRight) {
		// The table names are not used, and no spaces are added: fields A.X and B.Y with operator
		// "=" give A.X=B.Y(+).
		return new StringBuffer().append(fieldLeft).append(operator).append(fieldRight).append("(+)").toString();
	}

	public Object createAnsiLeftOuterJoin(MappingService mappingService, ClassMappingService classMappingService, Collection tables, Collection filterSegments, IntermediateQuery query) {
		return query.createAnsiLeftOuterJoin(mappingService, classMappingService, tables, filterSegments, true);
	}
}
