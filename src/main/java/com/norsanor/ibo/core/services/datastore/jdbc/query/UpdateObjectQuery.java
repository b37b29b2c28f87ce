package com.norsanor.ibo.core.services.datastore.jdbc.query;

import java.util.Map;

import javax.jdo.Query;

/**
 * This query updates records by given attributes and expression. 
 * It uses Java filters only.
 * 
 * <pre>
 * ex:
 * B b = pm.getObjectById(new Integer(1), true);
 * C c = pm.getObjectById(new Integer(2), true);
 * 
 * UpdateObjectQuery q = (UpdateObjectQuery)QueryFactory.newQuery(QueryLanguage.UPDATE_OBJECT, null);
 * //or
 * UpdateObjectQuery q = QueryFactory.newUpdateObjectQuery(null);
 *    HashMap up = new HashMap();
 *    //for own attributes only
 *    up.put("a", "1");
 *    //for associations described by primary keys only (one field keys)
 *    up.put("ref.i", "1");
 *    up.put("c", "2");
 *    //this way associations could be done by object of the defined type
 *    up.put("ref", b);
 *    up.put("c", c);
 * q.setCacheOperation(UpdateObjectQuery.CACHE_UPDATE_OBJECTS);
 * //for remote objects
 * ((JDOQLQuery)q).setClientConfiguration(clientConf);
 * q.setUpdateAttributes(up);
 * q.setFilter("a < '2' && ((oName().indexOf(\"R\") >= 0 || d.b > 2)) || a<='0'");
 * Long result = (Long)q.execute();
 * </pre>
 */
public interface UpdateObjectQuery extends Query {
	/**
	 * Cache operation codes for setCacheOperation. It takes a plain int, so only these three
	 * values are defined and 0 is none of them. CACHE_UPDATE_OBJECTS is the documented default.
	 */
	public final static int CACHE_UPDATE_OBJECTS = 1;
	/**
	 * Must stay distinct from the other codes. Renumbering any code changes the meaning of values
	 * callers already pass as literals.
	 */
	public final static int CACHE_EVICT_ALL = 2;
	/**
	 * A new operation needs a value outside 1 to 3 so the existing codes keep their meaning.
	 */
	public final static int CACHE_NOP = 3;

	/**
	 * Defined cache operations.
	 * By default cache, CACHE_UPDATE_OBJECTS, is used.
	 * 
	 * @param operation the one of the CACHE_XXX constants see {@link #CACHE_UPDATE_OBJECTS}, {@link #CACHE_EVICT_ALL}, {@link #CACHE_NOP}
	 */
	public void setCacheOperation(int operation);
	
	/**
	 * Uses JDO reference or indexed reference (just name of the attribute for indexed references).<br>
	 * <pre>
	 * e.g.: Map map;
	 * To update ref (reference from JDO object) use: map.put("ref", objectReference); or map.put("ref.i", valueOfPK);
	 * Indexed reference ForeignIndex(ref){uniqueName:int} can be done by map.put("ref", objectReference) or by map.put("uniqueName", integerObject);
	 * </pre>
	 * @param updatedFields - the map of updated attributes or associations (they have to have new values)
	 */
	public void setUpdateAttributes(Map updatedFields);
	
	/**
	 * For remote queries and some performance improvements the query must be presented in an intermediate form. 
	 * @return the same query as JDO query (for performance purposes).
	 */
	public JDOQLQuery asJDOQLQuery();
}
