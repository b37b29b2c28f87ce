/*
 * Runs a ResultSetQuery as a raw SQL prepared statement. It checks the query object, takes a
 * connection for the base class's mapping, and builds SQL from the filter plus an ORDER BY clause,
 * then user parameters and the correction policy. It prepares the statement with the database's
 * scroll type, binds parameters and executes. On success the connection, statement and result set
 * pass to a ResultSetQueryListImpl, which closes them later. On failure they are closed and
 * released here. The query field is set by execute and read by appendOrdering, so execute must run
 * first.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.jdbc.database.ResultSetInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ResultSetQueryExecHandler extends AbstractSQLInputQueryExecHandler {
	
	private ResultSetQueryImpl query;

	public ResultSetQueryExecHandler(JDBCServiceProvider provider) {
		super(provider);
	}
	
	public List execute(Object queryObject) {
		
		// Any object other than a ResultSetQueryImpl, null included, is rejected with IBO#3024
		// before a connection is taken.
		if (queryObject == null || !(queryObject instanceof ResultSetQueryImpl)) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
				"[IBO#3024]", "expected=ResultSetQuery; provided=" + queryObject);
		}
		
		query = (ResultSetQueryImpl) queryObject;
		
		String filter = super.applyStatementCorrectionPolicy(query.getFilter());
		
		// This check runs before acquireConnection, so failing here leaves nothing to release.
		if (filter == null) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
				"[IBO#3011]", null); 
		}
		
		MappingService mappingService = provider.getMappingService();
		ConfigurationService configurationService = provider.getConfigurationService();
		ResourceManager resourceManager = provider.getResourceManager();
		
		Class baseClass = query.getBaseClass();

		ClassMappingService classMapping = mappingService.getClassMapping(baseClass);
		
		StringBuffer logString = null;
		ResourceManager.ConnectionResult connection = null;
		PreparedStatement stmt = null;
		try {
			connection = provider.acquireConnection(classMapping);
			
			String filterText = query.getFilter();
			
			// Ordering is appended before parameters are created, so ORDER BY follows the full
			// filter text. The correction policy comes last, once the parameter names are replaced.
			filterText = appendOrdering(filterText);
			
			filterText	= createUserParameter(query, filterText);
			filterText = super.applyStatementCorrectionPolicy(filterText);
			
			// logString exists only when SQL logging is on; otherwise initFilterParameter gets
			// null, and the SQLException handler reports no SQL text.
			if (D.publicLogIBO_SQL) {
				logString = new StringBuffer(1024);
				logString.append("ResultSet Query: " + filterText);
			}
			
			ResultSetInfo rsInfo = resourceManager.lookupDatabaseInfo(
					classMapping.getDataSourceName()).getResultSetInfo();
			
			// Forward-only databases get a plain statement; others request their configured scroll
			// type with read-only concurrency.
			if (rsInfo.getResultSetScrollType() == ResultSet.TYPE_FORWARD_ONLY) {
				stmt = connection.getConnection().prepareStatement(filterText);
			} else {
				stmt = connection.getConnection().prepareStatement(filterText,
						rsInfo.getResultSetScrollType(), ResultSet.CONCUR_READ_ONLY);
			}
			
			initFilterParameter(query, logString, stmt);
			
			if (D.publicLogIBO_SQL) {
				if (logString != null)
					D.info("IBO.SQL", logString.toString());
				else
					D.info("IBO.SQL", "");
			}
			
			ResultSet rs = stmt.executeQuery();

			// The handler does not close what it passes here. The flag is true when no transaction
			// is running, which the list uses on close to decide whether to commit.
			return new ResultSetQueryListImpl(resourceManager.lookupDatabaseInfo(
					classMapping.getDataSourceName()), connection, stmt, rs,
					!provider.getTransactionService().isRunningTransaction(), configurationService);
			
		} catch (SQLException e) {
			// The SQL text is attached to the IBO#3002 error only if logging built it.
			closeStatement(stmt);
			provider.releaseConnection(connection);
			if (logString != null)
				throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
					"[IBO#3002]", e, logString.toString());
			else
				throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
					"[IBO#3002]", e, null);
		} catch (Exception e) {
			// This branch also catches runtime exceptions thrown inside the try, such as IBO#3020
			// for an unknown order mode, and rewraps them as IBO#3003.
			closeStatement(stmt);
			provider.releaseConnection(connection);
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
					"[IBO#3003]", e, null);
		}
	}

	/**
	 * Nothing is held here after execute returns; the returned list owns the JDBC resources.
	 */
	public void close() {
	}
	
	private static void closeStatement(PreparedStatement stmt) {
		if (stmt == null) {
			return;
		}
		try {
			// A close failure is ignored so the original exception is the one thrown.
			stmt.close();
		} catch (SQLException ignored) {
			// the original failure is reported instead
		}
	}
	
	/**
	 * Example: filter "SELECT * FROM T" with elements (name, ascending) and (age, descending)
	 * becomes "SELECT * FROM T ORDER BY name ASC,age DESC". Field names are inserted verbatim as
	 * SQL text.
	 */
	private String appendOrdering(String filterText) {
		QueryOrderElement[] orderElements = query.getOrderElements();
		
		int	length = orderElements.length;
		
		if (length == 0) {
			return filterText;
		}
		
		StringBuffer orderSB = new StringBuffer(200);
		orderSB.append(filterText);
		
		for (int i=0; i<length; i++) {
			if (i == 0) {
				orderSB.append(" ORDER BY ");
			} else {
				orderSB.append(',');
			}
			orderSB.append(orderElements[i].getFieldName());
			orderSB.append(' ');
			orderSB.append(orderElements[i].getSQLOrderMode());
		}
		
		return orderSB.toString();
	}
}
