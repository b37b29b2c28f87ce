/*
 * Dialect description that builds left outer joins as star-equals conditions and otherwise reports
 * fixed vendor text, a null version and HSQLResultSetInfo as its result-set type. The ANSI join
 * path passes false to IntermediateQuery.createAnsiLeftOuterJoin.
 */
package com.norsanor.ibo.dbsupport.hsql;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.jdbc.database.AbstractDatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

public class HSQLDatabaseInfo extends AbstractDatabaseInfo {
	private static final boolean DEBUG = false;

	public String getVendorInfo() {
		return "Exemplar HypersonicSQL Driver";
	}

	public String getVersion() {
		return null;
	}

	protected Class getResultSetInfoClass() {
		return HSQLResultSetInfo.class;
	}

	public String createLeftOuterJoin(String tableLeft, String fieldLeft, String operator, String tableRight, String fieldRight) {
		if (operator != null) {
			// Because the operator is trimmed, " = " also counts as equality; any other operator,
			// such as "<", falls through and is inserted unchanged.
			if ("=".equals(operator.trim())) {
				if (operator.length() == 1) {
					// A bare "=" becomes "*=", for example A.X*=B.Y.
					return new StringBuffer().append(fieldLeft).append("*").append(operator).append(fieldRight).toString();
				}
				int idx = operator.indexOf("=");
				if (idx != 0) {
					// With two leading blanks, "  =" (idx 2) keeps one blank, so the result is A.X
					// *=B.Y.
					return new StringBuffer().append(fieldLeft).append(operator.substring(0, idx - 1)).append("*").append(operator.substring(idx)).append(fieldRight).toString();
				}
				return new StringBuffer().append(fieldLeft).append("*").append(operator.substring(idx)).append(fieldRight).toString();
			}
			return new StringBuffer().append(fieldLeft).append(operator).append(fieldRight).toString();
		}
		// A null operator yields the two fields separated by one space.
		return new StringBuffer().append(fieldLeft).append(" ").append(fieldRight).toString();
	}

	public Object createAnsiLeftOuterJoin(MappingService mappingService, ClassMappingService classMappingService, Collection tables, Collection filterSegments, IntermediateQuery query) {
		return query.createAnsiLeftOuterJoin(mappingService, classMappingService, tables, filterSegments, false);
	}
}
