package com.norsanor.ibo.core.services.datastore.jdbc.query;

import java.util.Map;

/**
 * Queries records using SQL statement and returns object representing every row (mapping tables to objects).
 * The used attributes for SQL statements are column names of the mapped tables to 
 * the target class. The filter is formed by Java methods only.
 * 
 * <pre>
 * 
 * ex: extended mapping for class D mapped to generated temporary class Dtmp
 * 	e.g SELECT d.A, d.B FROM D d WHERE d.A = '1'
 * and callbacks
 * 		public int getA(ResultSet rs, int column) { return rs.getInt(column) + 1; }
 * 		public int getB(ResultSet rs, int column) { return rs.getInt(column) + 5; }
 * e.g. SELECT d.b, d.a FROM D d WHERE d.a='1' 
 * query
 * Query q = PersistenceManager.newQuery("com.norsanor.ibo.query.SQL");
 * q.declareImports("import samples.model.Dtmp"); 
 * q.setResult("a,b");
 * ((SQLQuery)q).setResultSetTranslation(
 * 		new HashMap() {
 * 			{
 * 				put("a", this);
 * 				put("b", "getB(r, i)");
 * 			}
 * 			public int getA(ResultSet r, int i) { return r.getInt(i) + 1; }
 * 		}
 * );
 * q.execute();
 * </pre>
 */
public interface SQLQuery extends ExtQuery {
	/**
	 * Sets how the result attributes are read from the result set.
	 * @param attributeTranslations maps result attribute names to expressions or callback objects
	 */
	void setResultSetTranslation(Map attributeTranslations);
}
