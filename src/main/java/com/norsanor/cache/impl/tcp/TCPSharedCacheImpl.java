/*
 * Shared cache that keeps objects in an optional in-memory core and keeps copies on other nodes
 * fresh over multicast. Each put stores the entry locally, then broadcasts its key and value. Put
 * messages arriving from other nodes overwrite only keys already held here. init must run first
 * because it builds the core, sender and receiver. close shuts them down and marks the instance
 * closed, after which operations that call checkIfClosed throw CacheClosedException.
 */
package com.norsanor.cache.impl.tcp;

import com.norsanor.cache.Cache;
import com.norsanor.cache.CacheClosedException;
import com.norsanor.cache.CacheException;
import com.norsanor.cache.CacheManager;
import com.norsanor.cache.CachedObjectState;
import com.norsanor.cache.D;
import com.norsanor.cache.conf.CacheConfiguration;
import com.norsanor.cache.impl.CacheConfigurationImpl;
import com.norsanor.cache.impl.memory.MemoryCacheCore;
import com.norsanor.cache.remote.Message;
import com.norsanor.cache.remote.MulticastEvent;
import com.norsanor.cache.remote.MulticastEventListener;
import com.norsanor.license.Edition;
import com.norsanor.license.LicenseException;
import com.norsanor.license.LicenseManagerFactory;

import java.util.Properties;
import java.util.ResourceBundle;

/**
 *  The shared "Cache" implemenetation based on network distribution of stored
 *  objects.
 */
public class TCPSharedCacheImpl implements Cache, MulticastEventListener {

	public CacheManager getCacheManager() {
	    return m_cacheManager;

	}
	
	public CacheConfiguration getConfiguration() {
	    return m_config;

	}
	
	public void init(CacheManager cacheManager, CacheConfiguration config, Properties p) throws CacheException {
	    // check that we have the correct license to use this cache
	    LicenseManagerFactory lmf = new LicenseManagerFactory();
	    try {
            // A failed license check stops init before any socket is opened and is reported as a
            // CacheException with code "00000".
            lmf.getLicenseManager().validate("ibo.cache.tcp", Edition.TYPE_RUNTIME);
        } catch (LicenseException e) {
            throw new CacheException("00000", e.getMessage());
        }
	    initCache(cacheManager, config);
	}

	private void initCache(CacheManager cacheManager, CacheConfiguration config) {
	    m_config = config;
	    m_cacheManager = cacheManager;
	    
	    // A null configuration is replaced by a default one, so the later steps always have a
	    // configuration to read.
	    if (m_config == null) {
	        m_config = new CacheConfigurationImpl();
	    }

	    // With the shared cache disabled there is no core: reads return null or empty results,
	    // pins and clears do nothing, and put still broadcasts.
	    if (m_config.getSharedCacheConfiguration().isEnabled()) {
	        m_cacheCore = new MemoryCacheCore(m_config.getSharedCacheConfiguration());
	    }

	    m_serverCount++;
	    // This is string concatenation, not addition: with millis 1000 and count 1 it gives
	    // "1024000" + "1" = "10240001".
	    m_serverId = ""+System.currentTimeMillis()*1024L+m_serverCount;
	    
	    // The sender starts first; a failure to open its socket is only recorded and surfaces on
	    // the first put.
	    m_mcSender = new MulticastSender(m_config);
	    m_mcSender.start();
	    
	    m_mcReceiver = new MulticastReceiver(m_serverId, m_config);
	    m_mcReceiver.start();
	    
	    // The listener is registered after the receiver thread is running, so a packet that
	    // arrives in between reaches no listener.
	    m_mcReceiver.addMulticastEventListener(this);
	}


	/**
	 * Each shutdown is wrapped on its own, so a failure in one still lets the other run. If close
	 * is called before init, the null fields raise exceptions that are caught and logged.
	 */
	public void close() {
        if (D.debugCACHE_TCP) D.debug( D.CACHE_TCP, "Close cache..." );

        if (m_cacheCore != null) {
	        try {
	            m_cacheCore.clear();
            } catch (CacheException e) {
                D.warn( D.CACHE_TCP, "Could not close MemoryCacheCore", e );
            }
	        m_cacheCore = null;
	    }

        m_config = null;
	    
	    // shutdown server
	    try {
	        if (D.debugCACHE_TCP) D.debug( D.CACHE_TCP, "Shutting down multicast receiver" );
	        // Closing the receiver's socket is what ends its thread.
	        m_mcReceiver.shutdown();
	    } catch (Exception e) {
	        D.warn( D.CACHE_TCP, "Problem shutting down multicast receiver", e );
        }
	    
	    try {
	        if (D.debugCACHE_TCP) D.debug( D.CACHE_TCP, "Shutting down multicast sender" );
	        m_mcSender.shutdown();
	    } catch (Exception e) {
	        D.warn( D.CACHE_TCP, "Problem shutting down multicast sender", e );
        }

	    m_closed = true;
	}

	public boolean isClosed() {
	    return m_closed;
	}

	public void put(Object key, Object value) throws CacheException {
		checkIfClosed();
		
		put(key, value, CachedObjectState.STATE_R);
	}
	
	public void put(Object key, Object value, int state) throws CacheException {

        // The local core is updated before the broadcast, so a network failure below leaves the
        // local copy changed while other nodes keep the old value.
        if (m_cacheCore != null ) {
            if (D.debugCACHE_TCP) D.debug( D.CACHE_TCP, "put object to embedded shared cache (oid="+key+")" );
            
            m_cacheCore.put(key, value, state);
        }
        
        if (D.debugCACHE_TCP) D.debug( D.CACHE_TCP, "sending changes to network (oid="+key+")" );
        try {
            m_mcSender.sendMessage(new MessagePutObject(Message.MSG_PUT_OBJECT, m_serverId, key, value));
        } catch (Exception e) {
            if (D.debugCACHE_TCP) D.error( D.CACHE_TCP, "Network problem", e );

            // Any send failure, including a missing socket, becomes CacheException code "10100"
            // with the original exception as its cause.
            throw new CacheException("10100", e.getMessage(), e);
        }
	}

	public Object get(Object key) throws CacheException {
		checkIfClosed();
		
		return get(key, CachedObjectState.STATE_R);
	}
	
	public Object get(Object key, int state) throws CacheException {
		Object value = null;
        if (m_cacheCore != null) {
            if (D.debugCACHE_TCP) D.debug( D.CACHE_TCP, "retrieve object from local shared cache (oid="+key+")" );
            
            // Only the local core is consulted; other nodes are never asked for a missing key.
            value = m_cacheCore.get(key, state);
        }
		return value;
	}

	public void lock(Object key, int lock) throws CacheException {
		// the shared cache implementation does not support locking
	}

	public void unlock(Object key) throws CacheException {
		// the shared cache implementation does not support locking
	}

	public Object[] getAll() throws CacheException {
		checkIfClosed();
		
		if (m_cacheCore != null) {
			return m_cacheCore.getAll();
		} else {
			// Without a core an empty array is returned, not null.
			return new Object[] { };
		}
	}

	public void pin(Object key) throws CacheException {
		checkIfClosed();
		
		if (m_cacheCore != null) {
		    m_cacheCore.pin(key);
		}
	}

	public void pin(Class c, boolean subclasses) throws CacheException {
		checkIfClosed();
		
        if (m_cacheCore != null) {
            m_cacheCore.pin(c, subclasses);
        }
	}

	public void unpin(Object key) throws CacheException {
		checkIfClosed();
		
        if (m_cacheCore != null) {
            m_cacheCore.unpin(key);
        }
	}

	public void unpin(Class c, boolean subclasses) throws CacheException {
		checkIfClosed();
		
        if (m_cacheCore != null) {
            m_cacheCore.unpin(c, subclasses);
        }
	}

	public Object evict(Object key) throws CacheException {
		checkIfClosed();
		
		Object result = null;

        // Returns null when there is no core, while the class variants below return an empty
        // array.
        if (m_cacheCore != null) {
            result = m_cacheCore.evict(key);
        }
        
        return result;
	}

	public Object[] evict(Class c) throws CacheException {
		checkIfClosed();
		Object[] result = new Object[0];

        if (m_cacheCore != null) {
            result = m_cacheCore.evict(c);
        }
		return result;
	}

	public Object[] evict(Class c, boolean subclasses) throws CacheException {
		checkIfClosed();
		
		Object[] result = new Object[0];

        if (m_cacheCore != null) {
            result = m_cacheCore.evict(c, subclasses);
        }
		return result;
	}

	public void clear() throws CacheException {
		checkIfClosed();
		
        if (m_cacheCore != null) {
            m_cacheCore.clear();
        }
	}

	public void setProperty(Object key, Object value) throws CacheException {
		m_properties.put(key, value);
	}
	

	public void packetReceived(MulticastEvent e) {

        if (D.debugCACHE_TCP) D.debug( D.CACHE_TCP, "Message received: "+e.getMessage() );

        Message msg = e.getMessage();

		switch (msg.getMessageType()) {
			case Message.MSG_PUT_OBJECT:
			    // The cast relies on senders pairing MSG_PUT_OBJECT with MessagePutObject, as put
			    // does; a mismatch throws into the receiver thread's catch.
			    MessagePutObject tMsg =
			        (MessagePutObject)msg;
			    
			    // Remote puts only refresh keys this node already holds, and an unknown key is
			    // dropped, so objects never spread to nodes that have not cached them.
			    if (m_cacheCore != null && m_cacheCore.containsKey(tMsg.getObjectId())) {
                    try {
                        // The entry is stored as STATE_R whatever state the sender used, and a
                        // failure is logged only in debug mode.
                        m_cacheCore.put(tMsg.getObjectId(), tMsg.getValue(), CachedObjectState.STATE_R);

    		            if (D.debugCACHE_TCP) D.debug( D.CACHE_TCP, "Object received: "+tMsg.getObjectId() );

                    } catch (Exception ex) {
    		            if (D.debugCACHE_TCP) D.debug( D.CACHE_TCP, "Object not stored: oid="+tMsg.getObjectId() );
                    }
			    }
				break;
			// Other types, such as MSG_UNKNOWN, are ignored.
			default:
				if (D.debugCACHE_TCP) D.debug( D.CACHE_TCP, "Could not handle message: "+e.getMessage() );
				break;
		}		
	}

	private void checkIfClosed() throws CacheClosedException {
		if (m_closed) {
			throw new CacheClosedException("10001", MSG.getString("10001"));
		}
	}

	
	private String m_serverId;
	/**
	 * The counter is static, so it counts instances across the JVM and keeps apart the ids of two
	 * caches created in the same millisecond.
	 */
	private static int m_serverCount;
	
	private Properties m_properties = new Properties();

	private boolean m_closed;
	private CacheConfiguration m_config;
	private MemoryCacheCore m_cacheCore;
	
	private MulticastSender m_mcSender;
	private MulticastReceiver m_mcReceiver;

	private CacheManager m_cacheManager;

	private static final ResourceBundle MSG =
		ResourceBundle.getBundle("com.norsanor.cache.impl.I18N");

}
