package com.norsanor.ibo.core.services;

import com.norsanor.ibo.conf.ConfigurationService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.transaction.xa.Xid;

/**
 * Context 1 naming service, one per transaction Xid. Its parent is the FactoryNamingService
 * registered for the factory.
 */
public class ClientNamingService extends AbstractNamingService {
	/**
	 * All client naming services by Xid. A second instance with the same Xid replaces the first
	 * entry.
	 */
	private static Map instances= Collections.synchronizedMap(new HashMap());
	private Map serviceMap= new HashMap();
	private PersistenceManager pm;
	private Xid xid;
		
	static Class transactionServiceImplClass;
	static Class transferServiceImplClass;
	static Class queryServiceImplClass;
	static Class dataStoreManagerServiceImplClass;
	static Class lockServiceImplClass;
	static Class stateServiceImplClass;
	static Class cacheServiceImplClass;
	static Class threadSynchronizationServiceImplClass;

	// register client services
	static {
		// Registers class names only. Each client naming service builds its own instances on the
		// first getService.
		NamingService vmNamingService= VMNamingService.getInstance();
		// The class is loaded once and kept in the static field. A missing class fails
		// initialisation of this class.
		vmNamingService.registerServiceClass(NamingService.CONTEXT_CLIENT, "SERVICE_TRANSACTION", 
			transactionServiceImplClass == null ? transactionServiceImplClass= loadClass("com.norsanor.ibo.core.services.impl.server.tx.TransactionServiceImpl") : transactionServiceImplClass);
			
		vmNamingService.registerServiceClass(NamingService.CONTEXT_CLIENT, "SERVICE_TRANSFER",
			transferServiceImplClass == null ? transferServiceImplClass= loadClass("com.norsanor.ibo.transfer.impl.TransferServiceImpl") : transferServiceImplClass);

		vmNamingService.registerServiceClass(NamingService.CONTEXT_CLIENT, "SERVICE_QUERY", 
			queryServiceImplClass == null ? queryServiceImplClass= loadClass("com.norsanor.ibo.core.services.impl.server.query.QueryServiceImpl") : queryServiceImplClass);
			
		vmNamingService.registerServiceClass(NamingService.CONTEXT_CLIENT, "SERVICE_DSMS", 
			dataStoreManagerServiceImplClass == null ? dataStoreManagerServiceImplClass= loadClass("com.norsanor.ibo.core.services.impl.server.datastore.DataStoreManagerServiceImpl") : dataStoreManagerServiceImplClass);
			
		vmNamingService.registerServiceClass(NamingService.CONTEXT_CLIENT, "SERVICE_LOCK", 
			lockServiceImplClass == null ? lockServiceImplClass= loadClass("com.norsanor.ibo.core.services.impl.server.lock.LockServiceImpl") : lockServiceImplClass);
	
		vmNamingService.registerServiceClass(NamingService.CONTEXT_CLIENT, "SERVICE_STATE", 
			stateServiceImplClass == null ? stateServiceImplClass= loadClass("com.norsanor.ibo.state.impl.StateServiceImpl") : stateServiceImplClass);
			
		vmNamingService.registerServiceClass(NamingService.CONTEXT_CLIENT, "SERVICE_CACHE", 
			cacheServiceImplClass == null ? cacheServiceImplClass= loadClass("com.norsanor.ibo.cache.impl.CacheServiceImpl") : cacheServiceImplClass);
		
		vmNamingService.registerServiceClass(NamingService.CONTEXT_CLIENT, "SERVICE_THREAD", 
			threadSynchronizationServiceImplClass== null ? threadSynchronizationServiceImplClass= loadClass("com.norsanor.ibo.core.services.impl.generics.ThreadSynchronizationServiceImpl") : threadSynchronizationServiceImplClass);
	}

	public ClientNamingService(Xid xid,PersistenceManagerFactory pmf,PersistenceManager pm, ConfigurationService configurationService) {
		// With no FactoryNamingService for this pmf yet, there is no parent, and names not found
		// locally throw.
		super(NamingService.CONTEXT_CLIENT,FactoryNamingService.getInstance(pmf));
		this.xid= xid;
		this.pm= pm;
		instances.put(xid,this);
		configurationService.init(this);
		// Shadows the factory's MANAGER_CONFIG for lookups made through this service.
		registerService(NamingService.CONTEXT_CLIENT,"MANAGER_CONFIG",configurationService);
			
	}
	
	protected Map getServiceMap() {
		return serviceMap;
	}
	
	public void close() {
		// If super.close throws because children remain, this instance stays registered under its
		// Xid.
		super.close();
		instances.remove(xid);		
	}
	
	/**
	 * Returns null for an unknown or already closed Xid.
	 */
	public static ClientNamingService getInstance(Xid xid) {
		return (ClientNamingService)instances.get(xid);
	}
	
	public PersistenceManager getPersistenceManager() { return pm; }
	
	public Xid getXid() { return xid; }

	// helpers
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());		
		}
	}
	
}
