/*
 * Runs a native SQL query. It builds an IQL query from the base class and fetch plan only to
 * compile the select part into result field segments. It then prepares the user's filter text,
 * executes it, and wraps the open result set in a proxy from which the result list is built. On
 * success the connection, statement and result set are handed to that proxy; they are closed or
 * released here only when a step fails. The query is kept in a field that appendOrdering reads, so
 * execute must set it first.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ObjectBuilder;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultFieldSegment;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy.ResultSetProxy;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLContext;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFromPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOrderByPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPartImpl;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLWherePart;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.IQL2SQLSelectPartCompiler;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectQuery;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.fetchplan.FetchGroupService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

/**
 * JDOQL ExecutionHandler for {@link  SQLQuery}.
 * 
 */
public class SQLQueryExecHandler extends AbstractSQLInputQueryExecHandler {

	public SQLQueryExecHandler(JDBCServiceProvider provider) {
		super(provider);
	}

	public List execute(Object q) {		
		// A null argument or any other query type is rejected with IBO#3024, and the message names
		// what was provided.
		if ((q == null) || !(q instanceof SQLQueryImpl))  {			
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3024]", ("expected=SQLQuery; provided=" + q));
		}
		query = (SQLQueryImpl)q;
		QueryConfiguration queryConfiguration = query.getQueryConfiguration();
		MappingService ms = provider.getMappingService();
		FetchGroupService fgs = provider.getFetchGroupService();
		Class pcc = query.getBaseClass();		
		ClassMappingService cms = ms.getClassMapping(pcc);				
		//configure IQL parts, SQLContext and the IQLQuery itself
		IQLFactory navFactory = new IQLFactory(pcc);		
		IQLFromPart fromPart = navFactory.getFromPart();
		// The select part is derived from the fetch plan's groups and maximum depth, which fixes
		// the columns the object builder can map. The WHERE and ORDER BY parts stay empty because
		// the filter and ordering come from the SQL text itself.
		IQLSelectPart selectPart = new IQLSelectPartImpl(navFactory, fgs, query.getFetchPlan().getGroups(),query.getFetchPlan().getMaxFetchDepth());				
		IQLContext ctx = new IQLContext(query.getQueryConfiguration());
		IQLQuery iqlRoot = new IQLQuery(navFactory, fromPart, selectPart, new IQLWherePart(),new IQLOrderByPart(), ctx);		
		//create the IntermediateQuery based on the IQL root query
		IntermediateQuery iqlQuery = new IntermediateQuery(provider.getNamingService(), iqlRoot, 
				query.getQueryConfiguration(), query.getQueryParameters());
		
		StringBuffer logString = null;
		ResourceManager.ConnectionResult con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ObjectBuilder objectBuilder = null;
		try {	
			IQL2SQLSelectPartCompiler selectPartCompiler = new IQL2SQLSelectPartCompiler(provider.getMappingService(),iqlQuery.getSQLNavigationFactory());
			// Compiling fills the intermediate query's SQL select query, whose result field
			// segments are then copied into a typed array for the resource holder.
			selectPartCompiler.compile(iqlRoot,iqlQuery);
			SQLSelectQuery sql = iqlQuery.getSQLSelectQuery();			
			ResultFieldSegment[] rfsArray = (ResultFieldSegment[])sql.getRfsSegments().toArray(new ResultFieldSegment[0]);
			
			con = provider.acquireConnection(cms);			
			
			String filterText = query.getFilter();

			// Ordering is appended before user parameters and the correction policy are applied,
			// so the policy also covers the ORDER BY clause.
			filterText = appendOrdering(filterText);
			filterText = createUserParameter(query,filterText);
			filterText = super.applyStatementCorrectionPolicy(filterText);
			if (D.publicLogIBO_SQL) {
				logString = new StringBuffer(1024);
				logString.append("SQL Query: " + filterText);
			}

			int resultSetType = ListCoreFactory.getResultSetType(cms, queryConfiguration, provider);   
			
			stmt = con.getConnection().prepareStatement(filterText, resultSetType, ResultSet.CONCUR_READ_ONLY);
			// The log is printed only after initFilterParameter, which receives the log buffer,
			// has run.
			initFilterParameter(query, logString, stmt);

			if (D.publicLogIBO_SQL) { 
				if(logString != null) {
					D.info("IBO.SQL", logString.toString());					
				} else {
					D.info("IBO.SQL", "");
				}
			}
			
			// The object builder is closed in the finally block on every path, including success.
			objectBuilder = new ObjectBuilder(provider, query.getQueryConfiguration(), false);	
			rs = stmt.executeQuery();			
			// The connection, statement and result set pass to the proxy through
			// SQLQueryRessources, and none of them is closed on this path.
			ResultSetProxy proxy = getResultSetProxy(query, 
					new SQLQueryRessources(con, stmt, rs, rfsArray, query.getResultSetTranslation(), iqlQuery), 
					objectBuilder, provider, ms);

			return ListCoreFactory.createList(query, proxy, iqlRoot);
			
		} catch (SQLException e) {
			// The result set is closed before the statement, and the connection is released.
			// IBO#3002 then carries the logged SQL when logging was on.
			closeQuietly(rs, stmt);
			provider.releaseConnection(con);

			if (logString != null) {
				throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3002]", e, logString.toString());
			} else {
				throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3002]", e, null);
			}
		} catch (Exception e) {
			// Any other failure, such as one from compiling or from building the proxy, frees the
			// same resources and is reported as IBO#3003 without the SQL text.
			closeQuietly(rs, stmt);
			provider.releaseConnection(con);

			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3003]", e, null);
		} finally {
			if (objectBuilder != null) {
				objectBuilder.close();
			}			
		}		
	}

	public void close() {
	}

	/**
	 * Close errors are swallowed so that the exception which triggered the cleanup is the one that
	 * propagates.
	 */
	private static void closeQuietly(ResultSet rs, Statement stmt) {
		if (rs != null) {
			try { rs.close(); } catch (SQLException ignored) { }
		}
		if (stmt != null) {
			try { stmt.close(); } catch (SQLException ignored) { }
		}
	}
	
	/**
	 * Writes each order element as its field name, a space and its SQL order mode, joined by
	 * commas. For example, filter "SELECT * FROM T" with elements NAME/ASC and ID/DESC becomes
	 * "SELECT * FROM T ORDER BY NAME ASC,ID DESC". With no elements the text is returned
	 * unchanged.
	 */
	private String appendOrdering(String filterText) {
		QueryOrderElement[] qoe = query.getOrderElements();
		int length = qoe.length;
		if (length != 0) {
			StringBuffer orderSB = new StringBuffer(200);
			orderSB.append(filterText);
			for (int i = 0; i < length; i++) {
				if (i == 0) {
					orderSB.append(" ORDER BY "); 
				} else {
					orderSB.append(',');
				}
				orderSB.append(qoe[i].getFieldName());  //SQL uses table field name
				orderSB.append(' ');
				orderSB.append(qoe[i].getSQLOrderMode());
			}
			return orderSB.toString();			
		}
		return filterText;
	}
		
	/**
	 * Carries the open JDBC resources and compiled query to the result set proxy. The IQL query is
	 * read from the intermediate query once, at construction.
	 */
	class SQLQueryRessources implements QueryResources {
		
		private IQLQuery iql;
		private IntermediateQuery sc;
		private ResourceManager.ConnectionResult con;
		private Statement stmt;		
		private ResultSet rs;
		private ResultFieldSegment[] rfsArray;		
		private Map rsTranslationMap;
		
		public SQLQueryRessources(ResourceManager.ConnectionResult con, Statement stmt,	ResultSet rs, ResultFieldSegment[] rfsArray, Map rsTranslationMap, IntermediateQuery sc) {
			this.con = con;
			this.stmt = stmt;
			this.rs = rs;
			this.rfsArray = rfsArray;
			this.rsTranslationMap = rsTranslationMap;
			this.sc = sc;
			this.iql = sc.getIQL();
		}

		public ResourceManager.ConnectionResult getConnection() {
			return con;
		}

		public Statement getStatement() {
			return stmt;
		}

		public ResultSet getResultSet() {
			return rs;
		}

		public ResultFieldSegment[] getResultFieldSegments() {
			return rfsArray;
		}

		public Map getResultSetTranslation() {
			return rsTranslationMap;
		}

		public IQLQuery getIQL() {
			return iql;
		}

		public boolean requiresPostFiltering() {
			return false;
		}

		public Object getLocalQuery() {
			return sc;
		}
	}
	
	/**
	 * Overwritten by each execute call, so one handler instance holds only the latest query.
	 */
	private SQLQueryImpl query;
	
}
