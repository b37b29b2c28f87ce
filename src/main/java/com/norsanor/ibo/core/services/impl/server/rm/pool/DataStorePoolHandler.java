/*
 * ConfigurableResourcePool that claims only non-transactional support but builds no connections:
 * init and enlistInTransaction do nothing, createConnection returns null, and its single stored
 * configuration serves as both the transactional and the non-transactional configuration until
 * close clears it.
 */
package com.norsanor.ibo.core.services.impl.server.rm.pool;

import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.impl.generics.ThreadLock;
import com.norsanor.ibo.core.services.impl.server.rm.pool.ibods.IntelliBOPoolConfiguration;
import com.norsanor.ibo.core.services.rm.FactoryProperties;

public class DataStorePoolHandler implements ConfigurableResourcePool
{
	private IntelliBOPoolConfiguration config;

	@Override
	public boolean supportsTransactional()
	{
		return false;
	}

	@Override
	public boolean supportsNonTransactional()
	{
		return true;
	}

	@Override
	public void init(FactoryProperties props, ThreadLock lock) throws Exception
	{
	}

	@Override
	public Object createConnection(TransactionService ts, boolean enlistTx, boolean autoCommit) throws Exception
	{
		// Callers get null, never a connection, whatever flags they pass.
		return null;
	}

	@Override
	public void enlistInTransaction(Object con, TransactionService ts) throws Exception
	{
	}

	@Override
	public IntelliBOPoolConfiguration getTransactionalConfiguration()
	{
		return config;
	}

	@Override
	public IntelliBOPoolConfiguration getNonTransactionalConfiguration()
	{
		return config;
	}

	@Override
	public void setPoolConfiguration(IntelliBOPoolConfiguration config) throws Exception
	{
		this.config = config;
	}

	@Override
	public void close()
	{
		// After close both configuration getters return null until setPoolConfiguration is called
		// again.
		config = null;
	}
}
