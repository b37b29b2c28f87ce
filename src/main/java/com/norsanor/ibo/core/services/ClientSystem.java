/*
 * Declares what a client uses to reach its transaction-level services, transaction wrappers,
 * resource manager and naming service, along with operations that release resources and end its
 * use.
 */
package com.norsanor.ibo.core.services;

import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.client.JDOTransactionWrapperImpl;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.state.StateService;
import com.norsanor.ibo.transfer.TransferService;

/**
 * System used to interact with the IBO Client.
 */
public interface ClientSystem {
	public StateService getStateService();
	public TransferService getTransferService();
	public void releaseAllResources();
	public QueryService getQueryService();
	public CacheService getCacheService();
	public MappingService getMappingService();
	public ConfigurationService getConfigurationService();
	public LockService getLockService();
	public JDOTransactionWrapperImpl getTransactionObject();
	public JDOTransactionWrapperImpl getTransaction();
	public TransactionService getTransactionService();
	public ResourceManager getResourceManager();
	/**
	 * Paired with releaseAllResources, which only frees resources, while close ends the system's
	 * use.
	 */
	public void close();
	public NamingService getNamingService();
}
