/*
 * Naming service for one client transaction, keyed by its Xid and placed below the factory naming
 * service of its PersistenceManagerFactory. A static block registers implementation classes for
 * the client context, so each client-context lookup creates a per-transaction instance on first
 * use. The constructor records the instance in a static Xid map and registers its configuration
 * service; close tears the services down and removes the map entry.
 */
package com.norsanor.ibo.core.services;

import com.norsanor.ibo.cache.impl.CacheServiceImpl;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.impl.generics.ThreadSynchronizationServiceImpl;
import com.norsanor.ibo.core.services.impl.server.datastore.DataStoreManagerServiceImpl;
import com.norsanor.ibo.core.services.impl.server.lock.LockServiceImpl;
import com.norsanor.ibo.core.services.impl.server.query.QueryServiceImpl;
import com.norsanor.ibo.core.services.impl.server.tx.TransactionServiceImpl;
import com.norsanor.ibo.state.impl.StateServiceImpl;
import com.norsanor.ibo.transfer.impl.TransferServiceImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.transaction.xa.Xid;

public class ClientNamingService extends AbstractNamingService {
	/**
	 * Xid to open instance; entries are added by the constructor and removed only by close.
	 */
	private static Map instances= Collections.synchronizedMap(new HashMap());
	/**
	 * Private to this instance, so each transaction gets its own service instances.
	 */
	private Map serviceMap= new HashMap();
	private PersistenceManager pm;
	private Xid xid;
		
	// register client services
	static {
		// Runs once, before the first instance exists; the class registry is static, so
		// registering through the VM naming service reaches every client instance.
		NamingService vmNamingService= VMNamingService.getInstance();
		vmNamingService.registerServiceClass(NamingService.CONTEXT_CLIENT, "SERVICE_TRANSACTION", 
			TransactionServiceImpl.class);
			
		vmNamingService.registerServiceClass(NamingService.CONTEXT_CLIENT, "SERVICE_TRANSFER",
			TransferServiceImpl.class);

		vmNamingService.registerServiceClass(NamingService.CONTEXT_CLIENT, "SERVICE_QUERY", 
			QueryServiceImpl.class);
			
		vmNamingService.registerServiceClass(NamingService.CONTEXT_CLIENT, "SERVICE_DSMS", 
			DataStoreManagerServiceImpl.class);
			
		vmNamingService.registerServiceClass(NamingService.CONTEXT_CLIENT, "SERVICE_LOCK", 
			LockServiceImpl.class);
	
		vmNamingService.registerServiceClass(NamingService.CONTEXT_CLIENT, "SERVICE_STATE", 
			StateServiceImpl.class);
			
		vmNamingService.registerServiceClass(NamingService.CONTEXT_CLIENT, "SERVICE_CACHE", 
			CacheServiceImpl.class);
		
		vmNamingService.registerServiceClass(NamingService.CONTEXT_CLIENT, "SERVICE_THREAD", 
			ThreadSynchronizationServiceImpl.class);
	}

	public ClientNamingService(Xid xid,PersistenceManagerFactory pmf,PersistenceManager pm, ConfigurationService configurationService) {
		// If no factory naming service was built for pmf, getInstance returns null, the delegate
		// stays null, and unresolved lookups throw IBO#1052.
		super(NamingService.CONTEXT_CLIENT,FactoryNamingService.getInstance(pmf));
		this.xid= xid;
		this.pm= pm;
		// A second instance with an equal Xid replaces the earlier entry.
		instances.put(xid,this);
		configurationService.init(this);
		// Registered in the client context, so client services find this configuration before the
		// factory's.
		registerService(NamingService.CONTEXT_CLIENT,"MANAGER_CONFIG",configurationService);
			
	}
	
	protected Map getServiceMap() {
		return serviceMap;
	}
	
	public void close() {
		// If children remain, super.close throws and the Xid entry stays in place.
		super.close();
		instances.remove(xid);		
	}
	
	/**
	 * Returns null when no open instance exists for the Xid.
	 */
	public static ClientNamingService getInstance(Xid xid) {
		return (ClientNamingService)instances.get(xid);
	}
	
	public PersistenceManager getPersistenceManager() { return pm; }
	
	public Xid getXid() { return xid; }
}
