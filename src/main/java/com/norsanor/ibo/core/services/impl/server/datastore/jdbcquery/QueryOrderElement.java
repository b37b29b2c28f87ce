/*
 * Holds one ordering term of a query: a field name, a mode word and a synthetic flag. The mode
 * word is turned into an SQL keyword through a map that all instances share. Equality and hashing
 * depend only on the field name, so "name ascending" and "name descending" count as equal; a null
 * field name makes both throw NullPointerException.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionManager;

import java.util.HashMap;
import java.util.Map;

public class QueryOrderElement {
	
	private static Map jdoqlToSQL;
	
	private String orderMode;
	
	private String jdoFieldName;
	
	private boolean synthetic;
	
	public QueryOrderElement(String fieldName, String orderMode, boolean synthetic) {
		// Locking on the class means concurrent first constructions build the map only once, and
		// the map is filled before it is assigned.
		synchronized (QueryOrderElement.class) {
			if (jdoqlToSQL == null) {
				Map map = new HashMap();
				map.put("ascending", "ASC");
				map.put("descending", "DESC");
				jdoqlToSQL = map;
			}
		}
		
		jdoFieldName = fieldName;
		this.orderMode = orderMode;
		this.synthetic = synthetic;
	}
	
	public String getOrderMode() {
		return orderMode;
	}
	
	public String getSQLOrderMode() {
		// The lookup is case-sensitive: "ascending" gives "ASC", while "ASCENDING" or "asc" finds
		// nothing and throws IBO#3020.
		String sqlMode = (String) jdoqlToSQL.get(orderMode);
		if (sqlMode == null) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY",
					"[IBO#3020]", "mode=" + orderMode);
		}
		return sqlMode;
	}
	
	public void setFieldName(String jdoFieldName) {
		this.jdoFieldName = jdoFieldName;
	}
	
	public String getFieldName() {
		return jdoFieldName;
	}
	
	public boolean isSynthetic() {
		return this.synthetic;
	}
	
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if ((o == null) || !(o instanceof QueryOrderElement)) {
			return false;
		}
		QueryOrderElement other = (QueryOrderElement)o;
		return jdoFieldName.equals(other.jdoFieldName);
	}

	public int hashCode() {
		return jdoFieldName.hashCode();
	}
}
