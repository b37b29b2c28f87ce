/*
 * Naming service for one PersistenceManagerFactory, the middle level between the VM naming service
 * and client naming services. Its constructor registers a fixed set of global managers in the
 * factory context, builds class mappings for each configured class, and then publishes the
 * instance in a static map used by getInstance. Service maps live in a static map keyed by the
 * factory, so instances for the same factory share one map. Both static maps are guarded by the
 * monitor of services.
 */
package com.norsanor.ibo.core.services;

import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.impl.server.datastore.DataStoreManager;
import com.norsanor.ibo.core.services.impl.server.identity.ObjectIdentityServiceImpl;
import com.norsanor.ibo.core.services.impl.server.lock.LockManagerImpl;
import com.norsanor.ibo.core.services.impl.server.rm.ResourceManagerImpl;
import com.norsanor.ibo.core.services.impl.server.tx.TransactionManagerImpl;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.fetchplan.impl.FetchGroupServiceImpl;
import com.norsanor.ibo.mapping.impl.MappingServiceImpl;

import java.util.HashMap;
import java.util.Map;

import javax.jdo.PersistenceManagerFactory;

public class FactoryNamingService extends AbstractNamingService {
	/**
	 * Factory to service map; read and written only while holding the monitor of services.
	 */
	private static Map services= new HashMap();
	private static Map namingServices= new HashMap();
	private PersistenceManagerFactory pmf;
	
	/**
	 * Returns null until a constructor for this factory has finished.
	 */
	public static FactoryNamingService getInstance(PersistenceManagerFactory pmf) {
		synchronized (services) {
			return (FactoryNamingService)namingServices.get(pmf);
		}
	}
	
	public FactoryNamingService(PersistenceManagerFactory pmf, ConfigurationService configurationService) {
		super(NamingService.CONTEXT_FACTORY,VMNamingService.getInstance());
		this.pmf= pmf;
		
		synchronized (services) {
			if (D.debugIBO_NAMING) D.debug("IBO.NAMING",this + ".init factory services (first time)");
		
			// global services
			
			// configuration manager
			configurationService.init(this);
			// The context matches this instance, so each registration in the constructor is stored
			// locally.
			registerService(NamingService.CONTEXT_FACTORY,"MANAGER_CONFIG",configurationService);
			
			// transaction manager
			Service s= new TransactionManagerImpl();
			s.init(this);
			registerService(NamingService.CONTEXT_FACTORY,"MANAGER_TRANSACTION",s);
			
			// lock manager
			s= new LockManagerImpl();
			s.init(this);
			registerService(NamingService.CONTEXT_FACTORY,"MANAGER_LOCK",s);
			
			// datastore manager
			s= new DataStoreManager();
			s.init(this);
			registerService(NamingService.CONTEXT_FACTORY,"MANAGER_DATASTORE",s);
			
			// resource manager
			s= new ResourceManagerImpl();
			s.init(this);
			registerService(NamingService.CONTEXT_FACTORY,"MANAGER_RESOURCE",s);			
			
			// mapping service
			s= new MappingServiceImpl();
			s.init(this);
			registerService(NamingService.CONTEXT_FACTORY,"MANAGER_MAPPING",s);
			
			// object identity service
			s= new ObjectIdentityServiceImpl();
			s.init(this);
			registerService(NamingService.CONTEXT_FACTORY,"SERVICE_OBJECTIDENTITY",s);
			
			// create class mappings from configuration
			MappingService ms= (MappingService)getService("MANAGER_MAPPING");
			Class[] pccRegister= configurationService.getRegisteredClasses();
			for (int i=0; i<pccRegister.length; i++) {
				ms.getClassMapping(pccRegister[i]);
			}
			
			// fetch group service
			s= new FetchGroupServiceImpl();
			s.init(this);
			registerService(NamingService.CONTEXT_FACTORY,"MANAGER_FETCHGROUP",s);
			
			if (D.debugIBO_NAMING) D.debug("IBO.NAMING",this + " done init factory services (first time)");
			
			// Publishing last means getInstance sees no instance until every service is
			// registered; a later construction for an equal factory replaces this entry.
			namingServices.put(this.pmf,this);
		}
	}
	
	public void close() {
		// Read before super.close, which sets the delegate to null.
		VMNamingService vmNamingService= (VMNamingService)super.getDelegate();
		super.close();
		synchronized (services) {
			services.remove(pmf);
			namingServices.remove(pmf);
			
			// Closes the VM naming service only when no other child remains.
			if (vmNamingService.getChildren().size()==0) {
				vmNamingService.close();
			}
		}
	}

	/**
	 * Created lazily per factory; after close removes it, the next call for the same factory
	 * starts with a fresh empty map.
	 */
	protected Map getServiceMap() {
		Map serviceMap= null;
		synchronized (services) {
			serviceMap= (Map)services.get(pmf);
			if (serviceMap==null) {
				serviceMap= new HashMap();
				services.put(pmf,serviceMap);
			}
		}
		return serviceMap;
	}
	
	public PersistenceManagerFactory getPersistenceManagerFactory() {
		return pmf;
	}

}
