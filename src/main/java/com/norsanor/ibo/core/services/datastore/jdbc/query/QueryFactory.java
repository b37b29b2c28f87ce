/*
 * Builds javax.jdo.Query implementations from a configuration, either through a language key
 * string or through one typed factory method per query kind. newQuery compares the key with the
 * QueryLanguage constants and delegates to the matching typed method, so both paths give the same
 * implementation class for a given kind.
 */
package com.norsanor.ibo.core.services.datastore.jdbc.query;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.DeleteObjectQueryImpl;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.DirectSQLQueryImpl;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.JDOQLQueryImpl;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.ResultSetQueryImpl;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.SQLQueryImpl;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.UpdateObjectQueryImpl;

import javax.jdo.Query;

public class QueryFactory {

	/**
	 * The language must be non-null, since a null key throws NullPointerException at the first
	 * equals call. An unknown key, such as "SQL" instead of the full QueryLanguage.SQL value,
	 * falls through every branch and raises a runtime exception with code [IBO#3010] that names
	 * the given language.
	 */
	public static Query newQuery(String language, QueryConfiguration config) {
		if(language.equals(QueryLanguage.JDOQL))
			return newJDOQLQuery(config);
		else if(language.equals(QueryLanguage.SQL))
			return newSQLQuery(config);
		else if(language.equals(QueryLanguage.RESULT_SET))
			return newResultSetQuery(config);
		else if(language.equals(QueryLanguage.DELETE_OBJECT))
			return newDeleteObjectQuery(config);
		else if(language.equals(QueryLanguage.UPDATE_OBJECT))
			return newUpdateObjectQuery(config);
		else if(language.equals(QueryLanguage.DIRECT_SQL))
			return newDirectSQLQuery(config);
		else
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3010]", "language="+language);
	}
	
	public static JDOQLQuery newJDOQLQuery(QueryConfiguration config) {
		return new JDOQLQueryImpl(config);
	}
	
	public static SQLQuery newSQLQuery(QueryConfiguration config) {
		return new SQLQueryImpl(config);
	}
	
	public static ResultSetQuery newResultSetQuery(QueryConfiguration config) {
		return new ResultSetQueryImpl(config);
	}
	
	public static UpdateObjectQuery newUpdateObjectQuery(QueryConfiguration config) {
		return new UpdateObjectQueryImpl(config);
	}
	
	public static DeleteObjectQuery newDeleteObjectQuery(QueryConfiguration config) {
		return new DeleteObjectQueryImpl(config);
	}
	
	public static DirectSQLQuery newDirectSQLQuery(QueryConfiguration config) {
		return new DirectSQLQueryImpl(config);
	}

}
