package com.norsanor.ibo.dbsupport.postgresql7;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.jdbc.database.AbstractDatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

/**
 * Database info for PostgreSQL 7. Outer joins are written as plain field conditions, and the ANSI
 * join form is not supported.
 */
public class PostgreSQLDatabaseInfo extends AbstractDatabaseInfo {


    /**
     * Constructor
     */
    public PostgreSQLDatabaseInfo() {
        super();
    }

	/**
	 * Get the vendor info for this persistence manager
	 * @return vendor info as <code>String</code>
	 */
	public String getVendorInfo() {
		return "Norsanor intelliBO postgreSQL 7.0 Support";
	}

	/**
	 * Get the version for this persistence manager
	 * @return always <code>null</code>
	 */
	public String getVersion() {
		return null;
	}

    protected Class getResultSetInfoClass() {

        return PostgreSQLResultSetInfo.class;

    }

    /**
     * Creates an outer join condition
     * @param tableLeft left table in the join condition
     * @param fieldLeft left field in the join condition
     * @param operator join operator
     * @param tableRight right table in the join condition
     * @param fieldRight right field in the join condition
     * @return the join condition as left field, operator and right field
     */
    public String createLeftOuterJoin(String tableLeft, String fieldLeft, String operator, String tableRight, String fieldRight) {
        // The table names are ignored and the parts are joined with no separators, e.g. "a.id",
        // "=", "b.id" gives "a.id=b.id", so any spacing must come with the operator.
        return new StringBuffer().append(fieldLeft).append(operator).append(fieldRight).toString();

    }

    /**
     * Method createAnsiLeftOuterJoin is not implemented for this database type.
     *
     * @param ms the mapping service
     * @param cms the class mapping service
     * @param tables the tables to join
     * @param filterSegments the filter segments
     * @param iql the intermediate query
     * @return never returns
     * @throws UnsupportedOperationException always
     */
    public Object createAnsiLeftOuterJoin(MappingService ms, ClassMappingService cms, Collection tables, Collection filterSegments, IntermediateQuery iql) {
        throw new UnsupportedOperationException("Method createAnsiLeftOuterJoin not yet implemented");

    }
}
