/*
 * Describes a mapped field that a query can navigate: its name and number, the class it leads to,
 * whether it belongs to the primary key, and its persistence modifier.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public interface IQLField {
	/**
	 * Persistence modifier codes.
	 */
	public final static int     PM__PERSISTENT=0;
	public final static int     PM__TRANSACTIONAL=1;
	public final static int     PM__NONE=2;

	public String getFieldName();
	public int getFieldNumber();
	public Integer getFieldNumberAsInteger();
	public Class getSuccessorClass();
	public boolean isPrimaryKey();
	public int getPersistenceModifier();
}
