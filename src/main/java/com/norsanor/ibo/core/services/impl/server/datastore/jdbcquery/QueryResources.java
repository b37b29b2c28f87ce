/*
 * Gives one object through which code that reads query results can reach the parts of a running
 * query: its parsed forms, the JDBC connection, statement and result set it keeps open, and how
 * result columns map back to fields.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultFieldSegment;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

public interface QueryResources {

	public IQLQuery	getIQL();

	public Object	getLocalQuery();

	public ResourceManager.ConnectionResult	getConnection();

	public Statement	getStatement();

	public ResultSet	getResultSet();

	public ResultFieldSegment[]	getResultFieldSegments();

	public Map	getResultSetTranslation();

	public boolean	requiresPostFiltering();
}
