package com.norsanor.ibo.core.services.datastore.jdbc.query;

/**
 * Defines languages for object queries.
 */
public interface QueryLanguage {
	/**
	 * Direct SQL statement. See {@link DirectSQLQuery}.
	 */
	public static final String DIRECT_SQL = "com.norsanor.ibo.query.DIRECT_SQL";
	
	/**
	 * SQL statements on table base. See {@link SQLQuery}.
	 */
	public static final String SQL = "com.norsanor.ibo.query.SQL";

	/**
	 * Simple query accessed by a table. See {@link ResultSetQuery}.
	 */
	public static final String RESULT_SET = "com.norsanor.ibo.query.RESULT_SET";

	/**
	 * JDO query language. See {@link javax.jdo.Query}.
	 */
	public static final String JDOQL = "javax.jdo.query.JDOQL";
	
	/**
	 * Query for deleting JDO objects. See {@link DeleteObjectQuery}.
	 */
	public static final String DELETE_OBJECT = "com.norsanor.ibo.query.DELETE_OBJECT";
	
	/**
	 * Query for updating JDO objects. See {@link UpdateObjectQuery}.
	 */
	public static final String UPDATE_OBJECT = "com.norsanor.ibo.query.UPDATE_OBJECT";
}
