package com.norsanor.ibo.core.services;

import javax.jdo.PersistenceManager;
import javax.transaction.xa.Xid;

/**
 * Naming service for PM service registration and lookup (JNDI if you prefer)
 */
public interface NamingService {
    /** Client context */
    int CONTEXT_CLIENT = 1;
    /** Internal Factory registration context */
    int CONTEXT_FACTORY = 2;
    /** Client server shared context */
    int CONTEXT_VM = 3;
    
    /** service object identity */
    String SERVICE_OBJECTIDENTITY = "SERVICE_OBJECTIDENTITY";
    /** service cache */
    String SERVICE_CACHE = "SERVICE_CACHE";
    /** service transaction */
    String SERVICE_TRANSACTION = "SERVICE_TRANSACTION";
    /** service query */
    String SERVICE_QUERY = "SERVICE_QUERY";
    /** service state */
    String SERVICE_STATE = "SERVICE_STATE";
    /** service object transfer */
    String SERVICE_TRANSFER = "SERVICE_TRANSFER";
    /** service lock */
    String SERVICE_LOCK = "SERVICE_LOCK";

    /** service datastore manageer */
    String SERVICE_DATASTORE_MANAGER = "SERVICE_DSMS";
    /** service thread synchronization */
    String SERVICE_THREAD_SYNCHRONIZATION = "SERVICE_THREAD";
    
    /** manager mapping */
    String SERVICE_MAPPING = "MANAGER_MAPPING";
    /** manager fetch group */
    String SERVICE_FETCHGROUP = "MANAGER_FETCHGROUP";
    
    /** manager config */
    String MANAGER_CONFIG = "MANAGER_CONFIG";
    /** manager transaction */
    String MANAGER_TRANSACTION = "MANAGER_TRANSACTION";
    /** manager resource */
    String MANAGER_RESOURCE = "MANAGER_RESOURCE";
    /** manager datastore */
    String MANAGER_DATASTORE = "MANAGER_DATASTORE";
    /** manager lock */
    String MANAGER_LOCK = "MANAGER_LOCK";
    
    /** name cache manager */
    String NAME_CACHE_MANAGER = "ibo:CacheManager";
    
    
    /**
     * register an instance of a manager
     * @param contextType the context type of the registered service
     * @param serviceName the name to used to retreive the service
     * @param serviceObj the object to register
     */
    void registerService( int contextType, String serviceName, Service serviceObj );

    /**
     * register an instance of a manager by class
     * @param contextType the context type of the registered service
     * @param serviceName the name to used to retrieve the service
     * @param serviceClass the class of the service to register
     */
    void registerServiceClass( int contextType, String serviceName, Class serviceClass );

    /**
     * return the service registered under the given name
     * @param serviceName the name of the service
     * @return Service
     */
    Service getService( String serviceName );

    /**
     * release all resources registered to this naming service
     */
    void releaseAllResources();

    /**
     * close the naming service and all references to it
     */
    void close();
    
    /**
     * return the Xid for this session.  If there is a current transaction then this should
     * be the xid for that transaction.
     * @return Xid
     */
    Xid getXid();

    /**
     * return the persistence manager
     * @return PersistenceManager
     */
    PersistenceManager getPersistenceManager();
}
