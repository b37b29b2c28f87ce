/*
 * Converts managed persistent instances into holder objects for a shared cache (prePut) and
 * rebuilds managed instances from those holders (postGet). Fields that refer to other persistent
 * objects are stored only as class plus object id, and on the way back are resolved through the
 * local cache. Other values are copied through a clone strategy chosen per class and remembered.
 * init must run first, because every other method uses the services and the local cache it stores.
 * postGet puts a hollow placeholder into the local cache before loading reference fields, so
 * cyclic references can resolve.
 */
package com.norsanor.ibo.cache.impl;

import com.norsanor.cache.Cache;
import com.norsanor.cache.CacheException;
import com.norsanor.cache.CollectionHolder;
import com.norsanor.cache.D;
import com.norsanor.cache.ReferenceHolder;
import com.norsanor.cache.SharedCacheDataHandler;
import com.norsanor.cache.conf.CacheConfiguration;
import com.norsanor.cache.conf.ClassDescriptor;
import com.norsanor.cache.conf.CloneMethod;
import com.norsanor.cache.conf.LocalCacheConfiguration;
import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.impl.server.query.memory.ReflectionUtils;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.CollectionMapping;
import com.norsanor.ibo.mapping.DirectReferenceMapping;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.impl.AbstractReferenceMapping;
import com.norsanor.ibo.state.FieldManager;
import com.norsanor.ibo.state.InstanceCallbacksHelper;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateService;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.jdo.spi.PersistenceCapable;

/**
 * Implementation of a JDO shared cache data handler.
 * 
 */
public class JDOSharedCacheDataHandler implements SharedCacheDataHandler {

    /**
     * Sentinel meaning "no clone strategy configured". getCloneFromStrategy compares it by
     * identity and caches it like a real strategy, so unconfigured classes are not looked up
     * again.
     */
    private static final EmptyCloneMethod EMPTY_CLONE_METHOD = new EmptyCloneMethod();

    /**
     * Key under which init expects the NamingService in its Properties argument.
     */
    public static final String NAME_NAMING_SERVICE = "ibo:NamingService";

    /** cache for clone strategies (java clone, clone factory */
    private Map           m_cloneStrategyCache = new HashMap();
    
    /** the local cache */
    private Cache m_localCache;

    /**
     * Set in init; supplies the other services and the persistence manager that new instances are
     * created for.
     */
    private NamingService m_naming;

    /**
     * Decides whether postGet leaves an instance persistent-clean or persistent-nontransactional.
     */
    private TransactionService m_ts;
    /**
     * Supplies the shared cache policy that postGet reads on every call.
     */
    private ConfigurationService m_cs;
    /**
     * Supplies per-class mappings, linking field numbers to mappings in both directions.
     */
    private MappingService m_ms;
    /**
     * Looks up and binds instance managers by object id.
     */
    private StateService m_ss;
    
    // ---------------------------------------------------------------------------
    // private
    // ---------------------------------------------------------------------------
    
    private final static ReferenceHolder [] createPlainReferences(PersistenceCapable [] pcs) {
        if (D.debugCACHE) { D.debug(D.CACHE, "JDOSharedCacheDataHandler.createPlainReferences"); }
        // The result has the same length as the input, and null entries stay null at the same
        // index, so array positions survive the round trip.
        ReferenceHolder [] references = new ReferenceHolder[pcs.length];
        for (int i=0; i<pcs.length; i++) {
            if (pcs[i] != null) {
                // Only class and object id are kept, not the instance itself; fetchFields later
                // resolves the id through the local cache.
                references[i] = new ReferenceHolder(pcs[i].getClass(), pcs[i].jdoGetObjectId());
            }
            else { references[i] = null; }
        }
        
        return references;
    }
    
    
    /**
     * Returns null for null, returns instances of the listed wrapper types, String and Void
     * unchanged, and passes every other value to the per-class clone strategy.
     */
    private Object cloneObject(Object value) {
        if (D.debugCACHE) { D.debug(D.CACHE, "JDOSharedCacheDataHandler.cloneObject: " +value); }
        if (null == value) { return null; }
        Class c = value.getClass();
        if (c.isPrimitive()) {
            if (D.debugCACHE) { D.debug(D.CACHE, "JDOSharedCacheDataHandler.cloneObject returning: " +value); }
            return value;
        }
        // java wrappers, String and Void are not cloned
        if ( c != Integer.class &&
             c != String.class &&
             c != Long.class &&
             c != Float.class &&
             c != Double.class &&
             c != Boolean.class &&
             c != Character.class &&
             c != Byte.class &&
             c != Short.class &&
             c != Void.class ) {

            // For any other class, e.g. a Date, the configured strategy decides; with no strategy
            // the same instance comes back uncloned.
            value = getCloneFromStrategy(c, value);
        }
        
        if (D.debugCACHE) { D.debug(D.CACHE, "JDOSharedCacheDataHandler.cloneObject returning: " +value); }
        return value;
    }
    
    /**
     * Resolves the strategy for the exact runtime class c, first from m_cloneStrategyCache and
     * otherwise from the local cache configuration, then applies it. If no strategy exists or
     * cloning throws, value itself is returned.
     */
    private Object getCloneFromStrategy(Class c, Object value) {
        
        if (D.debugCACHE) { D.debug(D.CACHE, "JDOSharedCacheDataHandler.getCloneFromStrategy"); }
        // Keyed by exact runtime class, so a subclass gets its own lookup and entry, separate from
        // its superclass.
        CloneMethod strategy = (CloneMethod) m_cloneStrategyCache.get(c);
        
        // lookup clone strategy
        if (null == strategy) {
            
            // first lookup in cache configuration
            CacheConfiguration cacheConfig = m_localCache.getConfiguration();
            // A missing configuration, local configuration or class descriptor at any level leaves
            // strategy null, which becomes the empty sentinel below.
            if (null != cacheConfig) {
                LocalCacheConfiguration localCacheConfig = cacheConfig.getLocalCacheConfiguration();
                if (null != localCacheConfig) {
                    ClassDescriptor cd = 
                        localCacheConfig.getClassDescriptor(c);
                    if (null != cd) { strategy = cd.getCloneMethod(); }
                }
            }
            if (null == strategy) { strategy = EMPTY_CLONE_METHOD; }
            
            // Cached even when empty, so the configuration is read at most once per class for the
            // life of this handler.
            m_cloneStrategyCache.put(c, strategy);
        }
        
        if (strategy == EMPTY_CLONE_METHOD) {
            // exit point for clone argument is NOT cloned!
            return value;
        }
        
        // Kept when the strategy names neither java clone nor a factory class, or when reflection
        // fails.
        Object result = value; // fallback
        // When a strategy has both java clone and a factory set, java clone is used and the
        // factory is ignored.
        if (strategy.isJavaClone()) {
            try {
                // getMethod finds only a public clone method; if there is none,
                // NoSuchMethodException is swallowed below.
                Method mClone = c.getMethod("clone", null);
                result = mClone.invoke(value,null);
            }
            catch (Exception e) {
                // cloning failed, the original value is kept
            }
        }
        else if (null != strategy.getFactoryClass()) {
            // The factory method must be public and static, taking exactly one Object parameter;
            // it is invoked with a null target and value as its argument.
            Class cloneFactoryClass = strategy.getFactoryClass();
            try {
                Method mClone;
                mClone = cloneFactoryClass.getMethod
                    (strategy.getFactoryMethod(), 
                            Object.class);
                
                result = mClone.invoke(null, 
                        new Object[] { value });
            }
            catch (Exception e) {
                // cloning failed, the original value is kept
            }
        }
        return result;
    }
        

    // ---------------------------------------------------------------------------
    // implementation of SharedCacheDataHandler
    // ---------------------------------------------------------------------------

    /**
     * @see com.norsanor.cache.SharedCacheDataHandler#init(com.norsanor.cache.Cache, java.util.Properties)
     */
    public void init(Cache origin, Properties properties) {
        if (D.debugCACHE) { D.debug(D.CACHE, "JDOSharedCacheDataHandler.init"); }
        // The origin cache supplies the clone configuration and is also the local cache used for
        // placeholders and reference lookups.
        m_localCache = origin;
        // If the properties lack this entry, m_naming is null and the next line throws a
        // NullPointerException.
        m_naming = (NamingService) properties.get(NAME_NAMING_SERVICE);
        m_cs = (ConfigurationService) m_naming.getService("MANAGER_CONFIG");
        m_ts = (TransactionService) m_naming.getService("SERVICE_TRANSACTION");
        m_ms = (MappingService) m_naming.getService("MANAGER_MAPPING");
        m_ss = (StateService) m_naming.getService("SERVICE_STATE");
    }

    /**
     * @see com.norsanor.cache.SharedCacheDataHandler#isActiveTransaction()
     */
    public boolean isActiveTransaction() {
        // Pure delegation; calling it before init fails because m_ts is still null.
        return m_ts.isActiveTransaction();
    }

    /**
     * @see com.norsanor.cache.SharedCacheDataHandler#postGet(java.lang.Object, java.lang.Object)
     */
    public Object postGet(Object key, Object value) throws CacheException {
        // Rebuilds a managed instance from a holder. It reuses or creates the instance manager for
        // the object id, loads primary key fields, registers the instance in the local cache, then
        // loads the fields chosen by policy. Finally it sets the lifecycle state by transaction
        // status and marks the default fetch group loaded only when every one of its fields was
        // set.
        if (D.debugCACHE)
            { D.debug(D.CACHE, "JDOSharedCacheDataHandler.postGet - key: "+key+" value: "+value); }

        // A null value is a cache miss and passes through as null.
        if (null == value) {
            return null;
        }
        // This cast sits outside the try block, so a value of any other type throws a
        // ClassCastException to the caller instead of yielding null.
        JDOSharedCacheObjectHolder scValue = (JDOSharedCacheObjectHolder) value;
        try {
            PersistenceCapable resultPC = null;
  
            // shortcut if instance is already instantiated
            Object oid = scValue.getObjectId();
            InstanceManager oss;
            // An existing manager is reused, so repeated gets for one object id return the same
            // managed instance.
            oss = m_ss.getInstanceManager(oid);
            if (null == oss) {
                // not instantiated, need to instantiate first
                Class mic = scValue.getObjectClass();
                // The new instance is created for the class stored in the holder and tied to the
                // current persistence manager.
                oss = m_ss.getInstanceManagerFacory(mic).newManagedInstance(m_naming.getPersistenceManager(),mic);
                resultPC = (PersistenceCapable) oss.getManagedInstance();
                oss.setObjectId(oid);
                // The flag is 1 while loading and is changed to -1 at the end only when the
                // default fetch group is complete.
                oss.setDefaultFetchGroupFlag((byte) 1);
                oss.setState(State.HOLLOW);
                // Binding comes before any field load, so lookups of this object id during loading
                // find this manager.
                m_ss.bindInstanceManager(oid, oss);
            }
            else { resultPC = (PersistenceCapable) oss.getManagedInstance(); }

            // the class mapping is required in 3 possible places
            // - to get the PK fields
            // - to get the DFG fields
            // - to get the fields to load if the cache policy is != 0
            ClassMappingService cms = m_ms.getClassMapping(scValue.getObjectClass());
            
            // store pk fields during fetch
            List pkMappings = Arrays.asList(cms.getMappingsForPrimaryKey());
            
            // all fields which must be fetched for the DFG to count as loaded
            Set dfgMappings = new HashSet(Arrays.asList(cms.getMappingsForDefaultFetchGroup()));

            // always try to load pk fields first
            fetchFields(scValue, oss, pkMappings, dfgMappings);
            
            // put the prototype object to local cache, prevent infinite loops (A contains B contains A)
            if (D.debugCACHE) { D.debug(D.CACHE, "put prototype (placeholder) to local cache (oid="+key+")"); }
            // Placed after the primary key fields are set but before references load, so a
            // reference back to this object id, e.g. A to B to A, finds this instance.
            m_localCache.put(oid, resultPC, 0);

            Collection mappings;
            // Policy 0 restores every field stored in the holder; any other policy restores only
            // DFG fields. The holder may come from another VM, so its fields are read with this
            // VM's mappings of the same field numbers.
            if (0 == m_cs.getSharedCachePolicy()) {
                // Example: a holder with fields 2 and 5 yields this class's mappings for field
                // numbers 2 and 5, even if the holder's Mapping objects came from elsewhere.
                mappings = new ArrayList();
                for (Iterator it = scValue.getMappings().iterator(); it.hasNext();) {
                    mappings.add(cms.getMappingForFieldNumber(((Mapping) it.next()).getFieldNumber()));
                }
            }
            else {
                // Fields outside the default fetch group are not restored under a non-zero policy
                // and stay unloaded.
                mappings = Arrays.asList(cms.getMappingsForDefaultFetchGroup());
            }
            
            // now after placeholder object is in the local cache, load the fields
            // all loadable fields are removed from the dfgMappings set.
            // so dfgMappings after the call contains all fields which did not yet get loaded    
            fetchFields(scValue, oss, mappings, dfgMappings);
            
            // the mappings that were not loadable can be lazy loaded. two cases:
            if (m_ts.isActiveTransaction()) {
                // in tx the instance gets PERSISTENT-CLEAN
                oss.setState(State.PERSISTENT_CLEAN);
            }
            else {
                // the instance gets PERSISTENT_NONTRANSACTIONAL as by default
                oss.setState(State.PERSISTENT_NONTRANSACTIONAL);
            }
            
            // if all DFG mappings have been loaded, the default fetch group is marked as loaded
            if (dfgMappings.size() == 0) {
                // Reached only when no default fetch group mapping is left unset, including those
                // skipped because a reference could not be resolved.
                oss.setDefaultFetchGroupFlag((byte) -1);
                // The post-load callback fires only for a complete default fetch group.
                InstanceCallbacksHelper.jdoPostLoad(resultPC);
            }
            
            return resultPC;
        }
        catch (Exception ex) {
            if (D.debugCACHE)
                { D.debug(D.CACHE, "Failed to retrieve object from shared area (use fallback mode)",ex); }
            // Any failure, including runtime exceptions raised in fetchFields, is only logged in
            // debug mode and reported as a miss. The manager bound above and the placeholder in
            // the local cache stay in place.
            return null;
        }
    }
    
    /**
     * Copies holder values into the instance for each given mapping and removes each mapping it
     * sets from dfgMappings. References are resolved only through the local cache, never loaded
     * from elsewhere. postGet calls it twice, so primary key fields can be set again in the second
     * pass.
     */
    private void fetchFields(JDOSharedCacheObjectHolder scValue, InstanceManager im, Collection mappings, Set dfgMappings)
    {
        Iterator it = mappings.iterator();
        while (it.hasNext()) {
            Mapping mapping = (Mapping) it.next();
            // Null here means either a stored null or a mapping absent from the holder; the next
            // check tells them apart.
            Object cacheValue = scValue.getField(mapping);

            // null values in holox always need to be set in the instance
            // values which are NOT loaded in holox are skipped (only if the value may NOT be null)
            if (null == cacheValue && !scValue.getMappings().contains(mapping)) {
                // Absent fields stay unset and remain in dfgMappings.
                continue;
            }
            // proxy the pc-references
            if (null != cacheValue && mapping instanceof AbstractReferenceMapping) {
                if (mapping instanceof DirectReferenceMapping) {
                    // 1 to 1 reference possible, but then we have to check local cache
                    PersistenceCapable refPC = null;
                    try {
                        ReferenceHolder refHolder = (ReferenceHolder) cacheValue;
                        refPC = (PersistenceCapable) 
                        m_localCache.get(refHolder.getObjectId());
                        // A referenced object missing from the local cache leaves the field unset
                        // and the mapping still counted as not loaded.
                        if (refPC != null) {
                            setFieldValue(im, mapping, refPC);
                            dfgMappings.remove(mapping);
                        }
                    }
                    catch (Exception ex) {
                        // Any failure, e.g. a value that is not a ReferenceHolder, is wrapped as a
                        // runtime exception that postGet catches.
                        throw ExceptionManager.createRuntimeException
                            (D.CACHE, "[IBO#5020]", ex, null);
                    }
                }
                else if (mapping instanceof CollectionMapping) {
                    try {
                        CollectionHolder collectionHolder = (CollectionHolder) cacheValue;
                        Object []     arrayInstance      = null;
                        Map           mapInstance        = null;
                        Collection    collectionInstance = null;
                        Class         collectionType     = collectionHolder.getCollectionClass();
                        
                        // The array gets the stored component type and one slot per stored
                        // reference.
                        if (collectionType.isArray()) {
                            arrayInstance = (Object []) Array.newInstance(
                                collectionType.getComponentType(),
                                collectionHolder.getReferences().length);
                        }
                        else {
                            // Non-array types need a public no-argument constructor, e.g.
                            // ArrayList or HashMap.
                            Object userInstance = collectionType.newInstance();
                            if (userInstance instanceof Map) {
                                mapInstance = (Map) userInstance;
                            }
                            else if (userInstance instanceof Collection) {
                                collectionInstance = (Collection) userInstance;
                            }
                            else {
                                // Thrown inside the try, so the catch below wraps it again as
                                // [IBO#5022].
                                throw ExceptionManager.createRuntimeException
                                    (D.CACHE, "[IBO#5021]", "type="+userInstance);
                            }
                        }
                        
                        // One unresolved reference abandons the whole field.
                        boolean   collectionIsComplete = true;
                        PersistenceCapable refPC;
                        ReferenceHolder currentHolder;
                        // Example: with 3 references where the second is not in the local cache,
                        // the loop stops after index 1, the field stays unset and the mapping
                        // stays in dfgMappings.
                        for (int i=0; i < collectionHolder.getReferences().length && collectionIsComplete; i++) {
                            currentHolder = collectionHolder.getReferences()[i];
                            if (null != currentHolder) {
                                refPC = (PersistenceCapable) 
                                m_localCache.get(currentHolder.getObjectId());
                                if (null == refPC) {
                                    collectionIsComplete = false;
                                }
                            }
                            else { refPC = null; }
                            
                            // A null holder becomes a null element; arrays keep its index and
                            // collections receive an added null.
                            if (null != arrayInstance) { arrayInstance[i] = refPC; }
                            else if (null != collectionInstance) { collectionInstance.add(refPC); }
                            else if (null != mapInstance && collectionIsComplete) {
                                
                                // get the key content of the referenced object
                                Mapping keyMapping = ((CollectionMapping) mapping).getKeyMapping();
                                // prePut stored only map values, so each key is read back from the
                                // referenced object through the key mapping.
                                if (null != keyMapping) {
                                    Object v = ReflectionUtils.getContentByJDO(refPC,keyMapping);
                                    mapInstance.put(v,refPC);
                                }
                                // this case should not happen. called when using maps without separate key field.
                                else { mapInstance.put(currentHolder.getObjectId(),refPC); }
                            }
                        }
                        if (collectionIsComplete) {
                            if (null != arrayInstance) { 
                                setFieldValue(im, mapping, arrayInstance);
                            }
                            else if (null != collectionInstance) { 
                                setFieldValue(im, mapping, collectionInstance);
                            }
                            else { setFieldValue(im, mapping, mapInstance); }
                            // Removed only when the field was actually set, which is what lets
                            // postGet detect an incomplete default fetch group.
                            dfgMappings.remove(mapping);
                        }
                    }
                    catch (Exception ex) {
                        throw ExceptionManager.createRuntimeException(D.CACHE, "[IBO#5022]", ex, null);
                    }
                }
                else {
                    // Other reference mapping types are left unset and stay in dfgMappings.
                    if (D.debugCACHE)
                        { D.debug(D.CACHE, "Mapping not possible (use fallback mode): mapping="+mapping); }
                }
            }
            else {
                // for all other values, this point has been reached, so we assume it must have got loaded
                setFieldValue(im, mapping, cacheValue);
                // Plain values and nulls recorded in the holder are always set, so they always
                // count as loaded.
                dfgMappings.remove(mapping);
            }
        }
    }

    /**
     * Writes by field number, the same number prePut used when reading the manager's field map.
     */
    private void setFieldValue(InstanceManager im, Mapping mapping, Object fieldValue) {
        int fieldNumber = mapping.getFieldNumber();
        im.setField(fieldNumber,fieldValue,false);
    }

    /**
     * @see com.norsanor.cache.SharedCacheDataHandler#prePut(java.lang.Object, java.lang.Object)
     */
    public Object prePut(Object oid, Object pc) throws CacheException {
        if (D.debugCACHE) { D.debug(D.CACHE, "JDOSharedCacheDataHandler.prePut"); }
        // Both arguments are rejected when null, before any lookup.
        if (oid == null || pc == null) {
            throw ExceptionManager.createRuntimeException(
                    D.CACHE, "[IBO#5023]", "Arguments must not be null");
        }
        
        // The manager must already be bound for oid; if it is not, the null causes a
        // NullPointerException when its fields are read below.
        InstanceManager oss = m_ss.getInstanceManager(oid);
        JDOSharedCacheObjectHolder scValue = 
                new JDOSharedCacheObjectHolder(pc.getClass(), oid);

        ClassMappingService cms = m_ms.getClassMapping(pc.getClass());

        // Only entries present in the manager's internal field map are stored; the rest are absent
        // from the holder and are treated as not loaded by postGet.
        Iterator itFields = oss.getFieldsInternal().entrySet().iterator();
        while (itFields.hasNext()) {
            Map.Entry entry = (Map.Entry) itFields.next();
            Integer fiKey = (Integer) entry.getKey();
            Object fiValue = entry.getValue();
            Object value;
            // A FieldManager yields its current value, the LD marker is read through getField, and
            // any other entry is the value itself.
            if (fiValue instanceof FieldManager) {
                value = ((FieldManager) fiValue).getCurrentValue();
            }
            else if (fiValue == InstanceManager.LD) {
                value = oss.getField(fiKey, false);  
            }
            else {
                value = fiValue;
            }
            Mapping mapping = cms.getMappingForFieldNumber(fiKey.intValue());
            
            // Read-only mappings are never written into the holder.
            if (mapping.isReadOnly()) {
                continue;
            }
            
            if (null == value) { 
                // An explicit null is recorded so fetchFields sets the field instead of treating
                // it as absent.
                scValue.setField(mapping, null);
                continue;
            }
            Object storeValue;
            if (mapping instanceof AbstractReferenceMapping) {
                if ( (value instanceof PersistenceCapable) ) {
                    storeValue = new ReferenceHolder(value.getClass(), 
                            ((PersistenceCapable) value).jdoGetObjectId());
                }
                else if (value instanceof Collection) {
                    // The collection's elements must all be PersistenceCapable, otherwise toArray
                    // throws ArrayStoreException. The collection class is kept so fetchFields can
                    // instantiate it again.
                    storeValue = new CollectionHolder(value.getClass(), 
                            createPlainReferences((PersistenceCapable[]) 
                                    ((Collection) value).toArray(new PersistenceCapable[0])));
                }
                else if (value instanceof Map) {
                    // Only the map values are stored; fetchFields rebuilds the keys from the key
                    // mapping.
                    storeValue = new CollectionHolder(value.getClass(), 
                            createPlainReferences((PersistenceCapable[]) 
                                    ((Map) value).values().toArray(new PersistenceCapable[0])));
                }
                else if (value.getClass().isArray()) {    
                    // The cast succeeds only for arrays whose component type is PersistenceCapable
                    // or a subtype of it.
                    storeValue = new CollectionHolder(value.getClass(), 
                                        createPlainReferences((PersistenceCapable[]) value)); 
                }
                else {
                    if (D.debugCACHE)
                        { D.debug(D.CACHE, "Cant handle type of value, fall back to not-loaded: value="+value); }
                    // Unsupported values are left out of the holder, so postGet later treats the
                    // field as not loaded.
                    continue;
                }
            }
            else {
                // Non-reference values go through the per-class clone strategy, so the holder may
                // share the instance with the live object.
                storeValue = cloneObject(value);
            }
            scValue.setField(mapping, storeValue);
        }
        return scValue;
    }

    /**
     * Strategy with no factory and no java clone; its setters ignore their arguments, so the
     * shared sentinel cannot be changed.
     */
    private static final class EmptyCloneMethod implements CloneMethod {

        public Class getFactoryClass() {
            return null;
        }

        public String getFactoryMethod() {
            return null;
        }

        public boolean isJavaClone() {
            return false;
        }

        public void setFactoryClass(Class factoryClass) {
        }

        public void setFactoryMethod(String factoryMethod) {
        }

        public void setJavaClone(boolean javaClone) {
        }
    }

}
