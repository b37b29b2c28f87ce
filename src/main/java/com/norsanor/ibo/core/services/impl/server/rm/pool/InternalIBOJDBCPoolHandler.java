/*
 * Serves JDBC connections from two IntelliBOXADataSource pools, one for work inside a running
 * transaction and one for work outside it. init builds both from FactoryProperties, falling back
 * for the non-transactional pool to a clone of the transactional settings or to the transactional
 * pool itself. createConnection picks a pool by asking the TransactionService whether a
 * transaction runs, enlists the connection's XAResource when asked, and returns the logical
 * Connection with the requested autoCommit. init must succeed before createConnection or
 * setPoolConfiguration; after close, the methods that check the closed flag throw IBO#1031.
 */
package com.norsanor.ibo.core.services.impl.server.rm.pool;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.impl.generics.ThreadLock;
import com.norsanor.ibo.core.services.impl.server.rm.pool.ibods.IntelliBOJDBCConnectionWrapper;
import com.norsanor.ibo.core.services.impl.server.rm.pool.ibods.IntelliBOPoolConfiguration;
import com.norsanor.ibo.core.services.impl.server.rm.pool.ibods.IntelliBOXADataSource;
import com.norsanor.ibo.core.services.rm.FactoryProperties;

import java.sql.Connection;
import java.util.Properties;

import javax.jdo.JDOFatalUserException;
import javax.sql.XAConnection;

public class InternalIBOJDBCPoolHandler implements ConfigurableResourcePool
{
    /**
     * Transactional pool; null until init succeeds, and createConnection uses it whenever a
     * transaction is running.
     */
    private IntelliBOXADataSource ds;
    /**
     * Non-transactional pool; may be a separate pool, a clone built from the transactional
     * settings, or the very same object as ds.
     */
    private IntelliBOXADataSource ntxDs;

    /**
     * Each flag turns true only after its pool is built, and init skips any pool whose flag is
     * already true, so a second init keeps existing pools.
     */
    private boolean supportsTransactional = false;
    private boolean supportsNonTransactional = false;

    @Override
	public void enlistInTransaction(Object resource, TransactionService tx) throws Exception
    {
        // Accepts only IntelliBOJDBCConnectionWrapper, enlisting the XAResource of its master
        // XAConnection; null and any other type throw, and so does a wrapper when no transaction
        // runs. This method does not check the closed flag.
        if (resource instanceof IntelliBOJDBCConnectionWrapper)
        {
			if (!tx.isRunningTransaction())
			{
				throw new RuntimeException("INVARIANT: No transaction is running");
			}
			tx.getTransaction().enlistResource(((IntelliBOJDBCConnectionWrapper) resource).getMaster().getXAResource());
        }
        else if (resource != null)
        {
            throw new RuntimeException("INVARIANT: Failed to enlist object " + resource + " of type " + resource.getClass().getName() + " into current transaction");
        }
        else
        {
            throw new RuntimeException("INVARIANT: Failed to enlist object of unknown resource into current transaction");
        }
    }

	@Override
	public IntelliBOPoolConfiguration getTransactionalConfiguration()
	{
		// Returns null before init has built the transactional pool rather than throwing.
		if (closed)
		{
			throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "IntelliBOJDBCPoolHandler");
		}
		if (ds != null)
			return ds.getPoolConfiguration();
		else return null;
	}

	@Override
	public IntelliBOPoolConfiguration getNonTransactionalConfiguration()
	{
		if (closed)
		{
			throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "IntelliBOJDBCPoolHandler");
		}
		if (ntxDs != null)
			return ntxDs.getPoolConfiguration();
		else return null;
	}

	@Override
	public boolean supportsTransactional()
	{
		if (closed)
		{
			throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "IntelliBOJDBCPoolHandler");
		}
		return this.supportsTransactional;
	}

	@Override
	public boolean supportsNonTransactional()
	{
		if (closed)
		{
			throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "IntelliBOJDBCPoolHandler");
		}
		return this.supportsNonTransactional;
	}

	@Override
	public void init(FactoryProperties props, ThreadLock lock) throws Exception
	{
		if (closed)
		{
			throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "IntelliBOJDBCPoolHandler");
		}

        // Only the transactional URL and driver name are checked here; the non-transactional
        // settings are not validated before use.
        if (props.getJdbcUrl() == null || props.getJdbcDriverName() == null)
    	{
    		throw new Exception("InternalJDBCPoolHandler.init: driverName or URL is NULL! Failed to initialize pool");
    	}

        ClassLoader classLoader = props.getClassLoader();

		if (!supportsTransactional)
    	{
    		// each data source gets its own copy of the properties
            try
    		{
                Properties _p = props.getOtherProperties();
                if (_p != null)
                {
                    _p = (Properties)_p.clone();
                }
                // Driver, URL, credentials and properties come from the main settings; isolation
                // level and the commit, rollback, close and reuse options are shared with the
                // non-transactional pool.
                ds = new IntelliBOXADataSource(props.getJdbcDriverName(), props.getJdbcUrl(), props.getUserName(), props.getPassword(), _p, props.getTransactionIsolationLevel(), classLoader, props.getConnectionCommit(), props.getConnectionRollback(), props.getConnectionClose(), props.getPoolReusePriorRollback());
                supportsTransactional = true;
    		}
            catch (Exception ex)
    		{
                supportsTransactional = false;
                if (D.debugIBO_RM_JDBC)
                {
                    D.error("IBO.RM.JDBC", this + ": init: failed to init IntelliBOXADataSource, reason: " + ex.getClass() + ": " + ex.getMessage());
                }
                // The exception propagates, so the non-transactional pool is not attempted when
                // the transactional one fails.
                throw ex;
            }
        }

		if (!supportsNonTransactional)
    	{

            try
			{
                // A failure anywhere in this attempt leads to the fallbacks below rather than an
                // exception out of init.
                Properties _p = props.getNonTxOtherProperties();
                if (_p != null)
                {
                    _p = (Properties)_p.clone();
                }
                ntxDs = new IntelliBOXADataSource(
                	props.getNonTxJdbcDriverName(), props.getNonTxJdbcUrl(), props.getNonTxUserName(), props.getNonTxPassword(), _p, props.getTransactionIsolationLevel(),
                	classLoader, props.getConnectionCommit(), props.getConnectionRollback(), props.getConnectionClose(), props.getPoolReusePriorRollback());
                supportsNonTransactional = true;
            }
            catch (Exception ex)
            {
                if (D.debugIBO_RM_JDBC)
                {
                    D.warn("IBO.RM.JDBC", this + ": init: could non acquire non-transactional datasource, trying to clone NTX connection");
                }
				supportsNonTransactional = false;
				// First fallback: a second, separate pool built from the transactional driver,
				// URL, credentials and properties.
				if (props.isCloneNTXConnectionOnDemand())
				{
	                try
	                {
		                Properties _p = props.getOtherProperties();
		                if (_p != null)
		                {
		                    _p = (Properties)_p.clone();
		                }
	                    ntxDs = new IntelliBOXADataSource(props.getJdbcDriverName(), props.getJdbcUrl(), props.getUserName(), props.getPassword(), _p, props.getTransactionIsolationLevel(), classLoader, props.getConnectionCommit(), props.getConnectionRollback(), props.getConnectionClose(), props.getPoolReusePriorRollback());
	                    supportsNonTransactional = true;
	                }
	                catch (Exception ex2)
	                {
	                	new JDOFatalUserException("Could not clone ntx connection.", ex2);
	                }
				}
				// Sharing leaves supportsNonTransactional false, so supportsNonTransactional()
				// reports false and a later init tries to build a separate pool again.
				if (!supportsNonTransactional && props.isUseTXasNTXifNedded())
				{
					// Runs only when no clone was built, so ntxDs then is the same object as ds.
					ntxDs = ds;
				}
            }
        }
	}

	@Override
	public Object createConnection(TransactionService tx, boolean isTransactional, boolean isAutoCommit) throws Exception
	{
		if (closed)
		{
			throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "IntelliBOJDBCPoolHandler");
		}
        // we must enlist the transaction + return the new connection

        // try to get a correct connection by checking the existence of a transaction
        if (isTransactional & isAutoCommit)
            throw new Exception("Transaction enlistment and autoCommit turned on at the same time");

        if (D.debugIBO_RM_JDBC)
        {
            D.warn("IBO.RM.JDBC", this + ": InternalJDBCPoolHandler.createConnection tx=" + tx + " enlistInTA=" + isTransactional + " autoCommit=" + isAutoCommit + " ts.isRunningTransaction=" + tx.isRunningTransaction());
            D.warn("IBO.RM.JDBC", "ntxDs is " + ntxDs);
            if (ntxDs != null)
            {
                D.warn("IBO.RM.JDBC", "ntxDs class " + ntxDs.getClass());
            }
            D.warn("IBO.RM.JDBC", "ds is " + ds);
            if (ds != null)
            {
                D.warn("IBO.RM.JDBC", "ds class " + ds.getClass());
            }

        }

    	XAConnection con = null;
        // Example: with NTXTS as the service, isRunningTransaction is false, so the connection
        // always comes from ntxDs and no enlistment happens even if isTransactional is true.
        if (!tx.isRunningTransaction())
        {
        	// Null here means the fallbacks were disabled or failed, or init has not run.
        	if (ntxDs == null)
            {
                throw new Exception(
                	  "Nontransactional connection requested, but no nontransactional datasource was found "
                	+ "(cloneNTXConnectionOnDemand is set to FALSE or useTXasNTXifNedded is set to false)");
            }
            else
            {
    	    	con = ntxDs.getXAConnection();
            }
        }
        else
        {
        	// A running transaction always selects ds, even when isTransactional is false; such a
        	// connection is then simply not enlisted.
        	con = ds.getXAConnection();
        }

        if (isTransactional && tx.isRunningTransaction())
        {
            if (D.debugIBO_RM_JDBC)
            {
                D.info("IBO.RM.JDBC", this + ": createConnection: trying to enlist connection with transaction tx=" + tx.getTransaction());
            }
            try
            {
                // If enlistment fails, the connection is handed back below and the original
                // exception is rethrown to the caller.
                tx.getTransaction().enlistResource(con.getXAResource());
            }
            catch (Exception ex)
            {
                try
                {
                    // Closing the logical connection puts it back into the pool; closing the
                    // XAConnection would only mark it closed and keep it counted as used.
                    con.getConnection().close();
                }
                catch (Exception closeEx)
                {
                    if (D.debugIBO_RM_JDBC)
                    {
                        D.warn("IBO.RM.JDBC", this + ": createConnection: failed to close connection: " + closeEx.getMessage());
                    }
                }
                throw ex;
            }
            if (D.debugIBO_RM_JDBC)
            {
                D.info("IBO.RM.JDBC", this + ": createConnection: enlisted resource within transaction tx=" + tx.getTransaction());
            }
        }
        	
        // The caller receives the logical Connection, whose close gives it back to the pool as the
        // failure path above relies on.
        Connection result = con.getConnection();
        if (D.debugIBO_RM_JDBC)
        {
        	D.warn("IBO.RM.JDBC", "Call to InternalIBOJDBCPoolHandler.createConnection");
        	D.warn("IBO.RM.JDBC", "Result is " + result);
        	if (result != null)
        	{
	        	D.warn("IBO.RM.JDBC", "Result class is " + result.getClass());
        	}
        }
        
        try
        {
           // A failure is only logged, so the caller still receives a connection whose autoCommit
           // may differ from the value requested.
           result.setAutoCommit(isAutoCommit);
        }
        catch (Exception ex)
        {
            if (D.debugIBO_RM_JDBC)
            {
                D.warn("IBO.RM.JDBC", this + ": Failed to set autoCommit: " + ex.getMessage());
            }
        }

        return result;
    }

	@Override
	public void setPoolConfiguration(IntelliBOPoolConfiguration config) throws Exception
	{
		if (closed)
		{
			throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "IntelliBOJDBCPoolHandler");
		}
        // The same configuration object goes to both pools; when ntxDs is ds it is simply set
        // twice on one pool.
        if (ds != null)
        {
        	ds.setPoolConfiguration(config);
            if (ntxDs != null)
            {
            	ntxDs.setPoolConfiguration(config);
            }
            else if (D.debugIBO_RM_JDBC)
            {
                D.warn("IBO.RM.JDBC", this + ": setPoolConfiguration: non-transactional datasource not initialized");
            }
        }
        else
        {
            throw new Exception("setPoolConfiguration: datasource not initialized, failed.");
        }
    }

    /** Marks this implementation as closed for operations.
     */
    private boolean closed = false;

    @Override
    public void close()
    {
        if (D.debugIBO_RM_JDBC)
        {
            D.debug("IBO.RM.JDBC", this + ": close: called");
        }

        // The flag is set before the pools close, so the guarded methods refuse work even if
        // closing a pool throws; it is never reset, so the handler cannot be reused.
        closed = true;

	    if (ds != null)
	    {
	    	ds.close();
	    }

	    if (ntxDs != null)
	    {
	    	ntxDs.close();
	    }
    }

	public String dumpString()
	{
		// With neither pool built this returns null; otherwise the transactional dump comes first,
		// then a separator and the non-transactional dump, and when ntxDs is ds the same dump
		// appears twice.
		String result = null;

	    if (ds != null)
	    {
	    	result = ds.dumpString();
	    }

	    if (ntxDs != null)
	    {
	    	result = result + "\n--- non-transactional dump string follows ---\n";
	    	result = result + ntxDs.dumpString();
	    }

	    return result;
	}
}
