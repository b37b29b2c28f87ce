package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;

import java.util.HashMap;
import java.util.Map;

/**
 * the context that is needed during matching. 
 * 
 */
public class IMQContext {

	/** the context data */
	private Map data = new HashMap();
	
	/** the iql query */
	private IQLQuery iqlQuery;
	
	/**
	 * c'tor
	 * 
	 * @param iqlQuery
	 */
	public IMQContext(IQLQuery iqlQuery){
		this.iqlQuery = iqlQuery;
	}

	public IQLQuery getIQLQuery(){
		return iqlQuery;
	}
	
	/**
	 * set a key value
	 * @param key the key
	 * @param value the value (any kind of object)
	 */
	public void setValue(String key, Object value) {
		// Every accessor rejects null keys, even though the map itself would accept them.
		if(key == null){
			throw new RuntimeException("invalid key given"); //$NON-NLS-1$
		}
		data.put(key, value);
	}
	
	/**
	 * get a value
	 * @param key the key
	 * @return the value
	 */
	public Object getValue(String key) {
		if(key == null){
			throw new RuntimeException("invalid key given"); //$NON-NLS-1$
		}
		// Null is returned both for a missing key and for a key stored with null, so use
		// containsKey to tell them apart.
		return data.get(key);
	}
	
	/**
	 * does the element contain the given key
	 * @param key the key
	 * @return <code>true</code> if this structure has the key, else <code>false</code> 
	 */
	public boolean containsKey(String key) {
		if(key == null){
			throw new RuntimeException("invalid key given"); //$NON-NLS-1$
		}
		return data.containsKey(key);
	}

	/**
	 * remove the key from the data set
	 * @param key
	 */
	public void removeKey(String key) {
		if(key == null){
			throw new RuntimeException("invalid key given"); //$NON-NLS-1$
		}
		data.remove(key);
	}

	/**
	 * remove all keys
	 */
	public void removeKeys() {
		// The query is kept, and only the key-value data is cleared.
		data.clear();
	}
	
}
