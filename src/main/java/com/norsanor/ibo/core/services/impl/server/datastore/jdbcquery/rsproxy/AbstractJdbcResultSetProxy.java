/*
 * Forms the base for result set proxies backed by a JDBC query. The constructor takes the IQL
 * query, intermediate query and connection from the query resources and creates a list core for
 * them; the size methods delegate to that core. closeResources releases the object builder and the
 * list core, then commits and closes the connection when no transaction owns it.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ObjectBuilder;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.AbstractListCore;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.AbstractQuery;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.ListCoreFactory;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryResources;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;

import java.sql.SQLException;

public abstract class AbstractJdbcResultSetProxy extends GenericResultSetProxy
{
	protected AbstractJdbcResultSetProxy(AbstractQuery query, QueryResources resources, 
		JDBCServiceProvider provider, ObjectBuilder objectBuilder)
	{
		super(query);
		this.iql = resources.getIQL();
		this.intermediateQuery = (IntermediateQuery) resources.getLocalQuery();
		this.con = resources.getConnection();
		this.ts = provider.getTransactionService();
		this.provider = provider;
		this.objectBuilder = objectBuilder;
		// The list core is built from the same resources that the connection came from.
		listCore = ListCoreFactory.createListCore(
			iql, intermediateQuery.getQueryConfiguration(), provider, resources);
	}
	
	public boolean bestSupportRealSize()
	{
		return listCore.bestSupportRealSize();
	}
	
	public int realSize()
	{
		return listCore.realSize();
	}
	
	public int size()
	{
		return listCore.size();
	}		
	
	/**
	 * Does nothing; connections and builders are released only through closeResources.
	 */
	public void close()
	{
	}
	
	public void closeResources()
	{
		try
		{
			// Failures closing the builder or the list core are only logged in debug mode, so the
			// connection is still handled afterwards.
			this.objectBuilder.close();
		}
		catch (Exception e)
		{
			if (D.debugIBO_QUERY_JDBC)
			{
				D.error("IBO.QUERY.JDBC", this + " close connection failed - object builder", e);				
			}
		}
		try
		{
			this.listCore.close();
		}
		catch (Exception e)
		{
			if (D.debugIBO_QUERY_JDBC)
			{
				D.error("IBO.QUERY.JDBC", this + " close connection failed - list core", e);				
			}
		}
		if (con == null)
			return;
		try
		{
			// Commits only when no transaction is running and the connection is not truly
			// transactional, because a transaction's connection is committed by that transaction.
			if (!ts.isRunningTransaction())
			{
				// Don't commit or close transactional connections!
				if (!con.isTrulyTransactionalConnection())
				{
					con.getConnection().commit();
				}
			}
		}
		catch (Exception e)
		{
			// A commit failure is rethrown as [IBO#3022], but the finally block still tries to
			// close the connection first.
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3022]", e, null);
		}
		finally
		{
			try
			{
				// The connection is closed only when it is not truly transactional and shared
				// nontransactional connections are turned off; a close failure is only logged in
				// debug mode.
				if (!con.isTrulyTransactionalConnection() &&
					!provider.getConfigurationService().isUseSharedNTX())
				{
					con.getConnection().close();
				}
			}
			catch (SQLException e)
			{
				if (D.debugIBO_QUERY_JDBC)
				{
					D.error("IBO.QUERY.JDBC", this + " close connection failed - release connection", e);				
				}
			}
		}
	}
	
	protected static boolean DEBUG = false;
	
	protected IntermediateQuery intermediateQuery;
	protected IQLQuery iql;
	private ResourceManager.ConnectionResult con;
	protected AbstractListCore listCore;
	protected ObjectBuilder objectBuilder;
	protected TransactionService ts;
	private JDBCServiceProvider provider;			
}
