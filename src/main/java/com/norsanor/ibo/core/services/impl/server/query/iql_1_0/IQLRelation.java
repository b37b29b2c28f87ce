/*
 * Relation that reports whether it allows null values.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public abstract interface IQLRelation {
	public abstract boolean isAllowNull();
}
