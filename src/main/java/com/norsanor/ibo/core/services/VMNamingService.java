/*
 * Naming service for the VM context, kept as a lazily created singleton whose service map is a
 * static HashMap handed out by getServiceMap.
 */
package com.norsanor.ibo.core.services;

import java.util.HashMap;
import java.util.Map;

public class VMNamingService extends AbstractNamingService {
    /**
     * Synchronized, so concurrent first calls still create one instance and one map; after close
     * both are null and the next call builds new ones.
     */
    public static final synchronized VMNamingService getInstance() {
        if ( instance == null ) {
            instance = new VMNamingService();
            serviceMap = new HashMap();
        }
        return instance;
    }

    private static VMNamingService instance = null;
    private static Map serviceMap = null;

    private VMNamingService() {
        super( NamingService.CONTEXT_VM, null );
    }

    protected Map getServiceMap() {
        return serviceMap;
    }

    public void close() {
        super.close();
        instance = null;
        serviceMap = null;
    }
}
