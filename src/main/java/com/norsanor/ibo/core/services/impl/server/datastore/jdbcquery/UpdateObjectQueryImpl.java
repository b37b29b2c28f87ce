/*
 * Holds the settings for an update-object query and runs it through the data store service under
 * the thread synchronization lock. Callers configure the base class, filter, ordering, parameters,
 * cache operation and update attributes, then call execute, which first checks that a transaction
 * or nontransactional read allows the query. clone copies these settings into a fresh instance,
 * and asJDOQLQuery copies the shared query settings into a new JDOQL query.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.client.PersistenceManagerImpl;
import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.services.datastore.jdbc.query.JDOQLQuery;
import com.norsanor.ibo.core.services.datastore.jdbc.query.UpdateObjectQuery;

import java.util.HashMap;
import java.util.Map;

public class UpdateObjectQueryImpl extends AbstractQuery implements UpdateObjectQuery
{
	private static final long serialVersionUID = -8367028702992114189L;

	public UpdateObjectQueryImpl(QueryConfiguration config)
	{
		super(config);
	}

	/**
	 * Runs the update through the data store under the "com.norsanor.ibo.query.UPDATE_OBJECT" key,
	 * passing this query as the source of its settings.
	 */
	public Object execute()
	{
		try
		{
			// The lock is taken before the requirement checks, so the unlock in finally also runs
			// when a check throws.
			super.getThreadSynchronizationService().lock();
			checkExecuteRequirements();
			
			return super.getDataStoreService().findByQuery(
				"com.norsanor.ibo.query.UPDATE_OBJECT",
				this
			);

		}
		finally
		{
			super.getThreadSynchronizationService().unlock();
		}
	}

	
	/**
	 * Builds an independent copy from a cloned configuration; filter, ordering and declared
	 * parameters are set only when present.
	 */
	public Object clone()
	{
		UpdateObjectQueryImpl queryClone = new UpdateObjectQueryImpl(super.getQueryConfiguration().getClone());
		
		if (getFilter() != null)
		{
			queryClone.setFilter(getFilter());
		}
		if (getOrdering() != null)
		{
			queryClone.setOrdering(getOrdering());
		}
		if (getDeclaredParameters() != null)
		{
			queryClone.declareParameters(getDeclaredParameters());
		}
		queryClone.setClass(getBaseClass());

		queryClone.cacheOperation = this.cacheOperation;
		// The attributes are copied into a new map so that later changes to either query's map do
		// not affect the other.
		queryClone.updateAttributes = new HashMap(this.updateAttributes);

		return queryClone;		
	}
	
	public void setCacheOperation(int operation)
	{
		this.cacheOperation = operation;
	}
	
	public int getCacheOperation()
	{
		return this.cacheOperation;
	}
	
	/**
	 * Stores the caller's map itself, so later changes the caller makes to it are seen by this
	 * query.
	 */
	public void setUpdateAttributes(Map attributes)
	{
		this.updateAttributes = attributes;
	}
	
	public Map getUpdateAttributes()
	{
		return this.updateAttributes;
	}
	
	/**
	 * Throws [IBO#2005] when a persistence manager exists with no active transaction and
	 * nontransactional read off, [IBO#3009] with no base class, and [IBO#3021] when the query is
	 * not initialized, in that order.
	 */
	private void checkExecuteRequirements()
	{
		PersistenceManagerImpl iboPM = (PersistenceManagerImpl) getPersistenceManager();
		if (iboPM != null && 
			!iboPM.currentTransaction().isActive() &&
			!iboPM.getConfigurationService().getNontransactionalRead())
		{
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#2005]", null);
		}
		if (getBaseClass() == null)
		{
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3009]", null);
		}
		if (!super.isInitialized())
		{
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3021]", null);
		}
	}
	
	/**
	 * Defaults to 1 until setCacheOperation changes it.
	 */
	private int cacheOperation = 1;
	
	private Map updateAttributes = new HashMap();
	

	/**
	 * Copies the base class, cache flags, fetch settings, filter, ordering and subclass flag into
	 * a new JDOQL query; the cache operation and update attributes are not carried over.
	 */
	public JDOQLQuery asJDOQLQuery()
	{
		JDOQLQueryImpl ret = new JDOQLQueryImpl(getQueryConfiguration());
		ret.init(super.getNamingService());
		ret.setClass(getBaseClass());
		ret.setUseCachedObjects(isUseCachedObjects());
		ret.setCacheFetchedObjects(isCacheFetchedObjects());
		ret.setUseCacheOnly(isUseCacheOnly());
		ret.setFetchAll(isFetchAll());
		ret.setOptimizationHint(getOptimizationHint());
		ret.setResultSetCoreType(getResultSetCoreType());
		ret.setFilter(getFilter());
		ret.setIgnoreCache(getIgnoreCache());
		ret.setOrdering(getOrdering());
		ret.setIncludeSubclasses(isIncludeSubclasses());
		if (getDeclaredParameters() != null)
		{
			ret.declareParameters(getDeclaredParameters());
		}
		return ret;
	}
}
