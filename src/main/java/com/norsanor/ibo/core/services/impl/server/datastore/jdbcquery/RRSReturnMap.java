package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultSetUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * A map container that uses a column index and a Class
 * as key and stores raw result sets.
 *
 */

public class RRSReturnMap {

	// <key, value> is <RRSKey, RawResultSet>
	private Map m_data;
	
	public RRSReturnMap() {
		m_data = new HashMap();
	}
	
	/**
	 * Returns stored data.
	 * 
	 * @param pos		- columns index in a raw result set 
	 * @param c			- class
	 * 
	 * @return the stored RawResultSet, or null if there is none
	 */
	public ResultSetUtilities.RawResultSet get(int pos, Class c) {
		RRSKey key = new RRSKey(pos, c);
		return (ResultSetUtilities.RawResultSet) m_data.get(key);
	}

	/**
	 * Store RawResultSet data.
	 * 
	 * @param pos		- columns index in a raw result set
	 * @param c			- class
	 * @param data		- RawResultSet data
	 */
	public void put(int pos, Class c, ResultSetUtilities.RawResultSet data) {
		// Replaces any result set already stored under the same index and class.
		RRSKey key = new RRSKey(pos, c);
		m_data.put(key, data); 
	}

	/**
	 * A RawResultSet key
	 */
	private class RRSKey {
		
		private int m_idx;
		private Class m_class;

		RRSKey(int index, Class c) {
			m_idx    = index;
			m_class  = c;
		}
		
		/**
		 * @return hashCode value.
		 */
		public int hashCode(){
			// Combines index and class into one hash; for example, index 2 with a class hash of 7
			// gives 2007. Different pairs can share a hash, and equals still tells them apart.
			return m_idx*1000 + m_class.hashCode();
		}
		
		/**
		 * @param obj - object to compare.
		 * 
		 * @return the equality results between obj and this object. 
		 */
		public boolean equals(Object obj){
			RRSKey other = (RRSKey) obj;
			
			// Both the column index and the class must match for a key to find the same stored
			// result set.
			if ((m_idx == other.m_idx) && (m_class.equals(other.m_class)))
				return true;
			
			return false;
		}
	}
}
