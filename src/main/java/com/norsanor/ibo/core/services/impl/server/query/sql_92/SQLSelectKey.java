/*
 * Hash key for selected navigations whose equality, hash and text all come from a single key
 * object. The real and normal navigations are carried as data, so two keys with equal key objects
 * match even when their navigations differ.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;

/**
 * 
 * A key to address selected navigations, compared by its key only
 * 
 */
public class SQLSelectKey {

	private Object key;

	private IQLNavigation realNavigation;
	
	private IQLNavigation normalNavigation;

	/**
	 * The key must be non-null, as equals, hashCode and toString call it directly.
	 */
	public SQLSelectKey(Object key, IQLNavigation normalNavigation, IQLNavigation realNavigation) {
		this.key = key;
		this.realNavigation = realNavigation;
		this.normalNavigation = normalNavigation;
	}

	public boolean equals(Object o) {

		if (o == null) {

			return false;

		}

		if (!(o instanceof SQLSelectKey)) {

			return false;

		}

		SQLSelectKey other = (SQLSelectKey) o;

		return key.equals(other.key);
	}

	public String toString() {

		return key.toString();
	}

	public int hashCode() {

		return key.hashCode();
	}

	/**
	 * Returns the real navigation, which the constructor takes as its third argument.
	 */
	public IQLNavigation getNavigation() {
		return realNavigation;
	}
	
	public IQLNavigation getNormalNavigation() {
		return normalNavigation;
	}
}
