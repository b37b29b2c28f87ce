/*
 * Names a fetch group of an entity class and holds its elements. Two groups are equal when their
 * entity and name match, whatever their elements, and the hash is worked out once and then cached.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class IQLFetchGroup {
	/**
	 * Recursion depth markers: -1 means no limit, and 1 is the default.
	 */
	public final static Integer	RECURSION_DEPTH_INFINITE=new Integer(-1);
	public final static Integer	RECURSION_DEPTH_DEFAULT=new Integer(1);

	private Class							entity;
	private String							name;
	/**
	 * The set passed to the constructor is stored as it is, so later changes made by the caller
	 * show through the read-only view.
	 */
	private Set								fetchGroupElements;
	private Integer							cachedHashCode=null;
	
	public IQLFetchGroup(Class entity,String name,Set fetchGroupElements) {
		this.entity=entity;
		this.name=name;
		this.fetchGroupElements=fetchGroupElements;
	}
	
	public Class getEntity() {
		return(entity);
	}
	
	public String getName() {
		return(name);
	}
	
	public Set getFetchGroupElements() {
		return(Collections.unmodifiableSet(fetchGroupElements));
	}

	public String toString() {
		StringBuffer			sb=new StringBuffer();
		Iterator				it;
		
		sb.append(entity.getName());
		sb.append("/");
		sb.append(name);
		sb.append("\n");
		for(it=fetchGroupElements.iterator();it.hasNext();) {
			sb.append("\t");
			sb.append(it.next());
			sb.append("\n");
		}
		return(sb.toString());
	}
	
	public boolean equals(Object obj) {
		IQLFetchGroup		other;
		
		if(obj==this) {
			return(true);
		}
		if(obj==null||!(obj instanceof IQLFetchGroup)) {
			return(false);
		}
		other=(IQLFetchGroup)obj;
		// Entity and name must be non-null for equals, hashCode and toString to work.
		return(entity.equals(other.entity)&&name.equals(other.name));
	}
	
	public int hashCode() {
		if(cachedHashCode==null) {
			// Caching holds because entity and name are never reassigned after construction.
			cachedHashCode=new Integer(31*entity.hashCode()+name.hashCode());
		}
		return(cachedHashCode);
	}
}
