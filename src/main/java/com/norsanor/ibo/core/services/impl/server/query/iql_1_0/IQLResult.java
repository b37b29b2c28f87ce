/*
 * Result that exposes the query that produced it.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public abstract interface IQLResult {
	public abstract IQLQuery getIQL();
}
