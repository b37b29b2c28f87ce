package com.norsanor.ibo.core.services.datastore.jdbc.query;

import javax.jdo.Query;

/**
 * This query uses a custom list of returned attributes. 
 * The result type is {@link java.util.Vector} for every row. The filter is formed by Java methods only.
 * 
 * <pre>
 * ex:
 * Query q = PersistenceManager.newQuery("com.norsanor.ibo.query.RESULT_SET");
 * q.setResult("a,b");
 * q.execute();
 * </pre>
 */
public interface ResultSetQuery extends Query {

}
