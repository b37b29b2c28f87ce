/*
 * Contract for a datastore back end. After init with a NamingService, it receives delete, update
 * and insert actions wrapped in ServiceProviderAction and a post-action call per instance. It also
 * answers lookups by id or query, loads fields and runs begin, commit and rollback. findById
 * returns a FinderResult pairing the object id with the instance.
 */
package com.norsanor.ibo.core.services.datastore;

import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPart;

import javax.jdo.spi.PersistenceCapable;

public interface DataStoreServiceProvider {
    public static interface FinderResult {
        public Object getObjectId();
        public PersistenceCapable getObject();
    }
    public void init(NamingService ns);
    public void deleteObjectAction(ServiceProviderAction dso);
    public void updateObjectAction(ServiceProviderAction dso);
    public void insertObjectAction(ServiceProviderAction dso);
    public void postObjectAction(PersistenceCapable pc);
    public FinderResult findById(Class pcClass, Object oid, IQLSelectPart lookupTag);
    public Object findByQuery(String qStr, Object qCompiled);
    public PersistenceCapable loadFields(PersistenceCapable pc, IQLSelectPart lookupTag);
    public void begin();
    public void commit();
    public void rollback();
}
