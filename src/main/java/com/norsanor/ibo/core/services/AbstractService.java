/*
 * Base class for services that find their peers by name through the naming service handed to init.
 * Each getter resolves its peer once, under a fixed name, and caches it. Because lookups follow
 * the delegate chain, a peer may come from a broader context. init must be called before any
 * getter other than getNamingService; after reset the getters fail until init is called again.
 */
package com.norsanor.ibo.core.services;

import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.fetchplan.FetchGroupService;
import com.norsanor.ibo.state.StateService;

public abstract class AbstractService implements Service {
	/**
	 * Cached peers, null until the first call to the matching getter.
	 */
	private CacheService cacheService;
	private ConfigurationService configurationService;
	private DataStoreManagerService dataStoreManagerService;
	private FetchGroupService fetchGroupService;
	private LockService lockService;
	private MappingService mappingService;
	private NamingService namingService;
	private ObjectIdentityService objectIdentityService;
	private StateService stateService;
	private TransactionService transactionService;
	
	public CacheService getCacheService() {
		// Resolved once per instance; the cached reference is kept until reset, even if the naming
		// service later registers a different service under the name.
		if (cacheService==null) cacheService= (CacheService)namingService.getService("SERVICE_CACHE");
		return cacheService;
	}
	
	public ConfigurationService getConfigurationService() {
		// Both client and factory naming services register MANAGER_CONFIG, so a service
		// initialised with a client naming service gets the client's configuration.
		if (configurationService==null) configurationService= (ConfigurationService)namingService.getService("MANAGER_CONFIG");
		return configurationService;
	}
	
	public DataStoreManagerService getDataStoreManagerService() {
		if (dataStoreManagerService==null) dataStoreManagerService= (DataStoreManagerService)namingService.getService("SERVICE_DSMS");
		return dataStoreManagerService;
	}
	
	public FetchGroupService getFetchGroupService() {
		if (fetchGroupService==null) fetchGroupService= (FetchGroupService)namingService.getService("MANAGER_FETCHGROUP");
		return fetchGroupService;
	}
	
	public LockService getLockService() {
		if (lockService==null) lockService= (LockService)namingService.getService("SERVICE_LOCK");
		return lockService;
	}

	public MappingService getMappingService() {
		if (mappingService==null) mappingService= (MappingService)namingService.getService("MANAGER_MAPPING");
		return mappingService;
	}

	public NamingService getNamingService() {
		return namingService;
	}
	
	public ObjectIdentityService getObjectIdentityService() {
		if (objectIdentityService==null) objectIdentityService= (ObjectIdentityService)namingService.getService("SERVICE_OBJECTIDENTITY");
		return objectIdentityService;
	}

	public StateService getStateService() {
		if (stateService==null) stateService= (StateService)namingService.getService("SERVICE_STATE");
		return stateService;
	}
	
	public TransactionService getTransactionService() {
		if (transactionService==null) transactionService= (TransactionService)namingService.getService("SERVICE_TRANSACTION");
		return transactionService;
	}
	
	/**
	 * Does not clear cached peers, so calling it again without reset keeps peers that were
	 * resolved through the earlier naming service.
	 */
	public void init(NamingService ns) {
		namingService= ns;
	}
	
	/**
	 * Drops the naming service and every cached peer so a later init starts lookups from scratch.
	 */
	public void reset() {
		namingService= null;
		objectIdentityService= null;
		dataStoreManagerService= null;
		lockService= null;
		mappingService= null;
		transactionService= null;
		configurationService= null;
		cacheService= null;
		stateService= null;
		fetchGroupService= null;
	}
}
