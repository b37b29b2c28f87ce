/*
 * Validates a join described by an SQLJoinKey and prepares its data. The constructor takes the
 * join part of the key's work navigation and rejects invalid joins. On request it also rejects a
 * left-side parent class in FRIM mode. It then registers the nav point of the key's navigation
 * with the given successor class and caches the candidate classes of the work navigation's
 * successor class. The public fields are plain holders for callers; the constructor sets none of
 * them.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingUtils;
import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.QueryUtilities;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.jdbc.impl.ManyToManyMapping;

/**
 * <h4>Tasks:</h4>
 *<ul>
 *   <li>create NavPoint
 *   <li>cache classMappings
 *</ul>
 * 
 */
class JoinInfo {

	public ClassMappingService localCms;
	/**
	 * Join part of the key's work navigation, set once in the constructor.
	 */
	private Mapping _m;
	/**
	 * Candidate classes of the work navigation's successor class, as returned by
	 * MappingUtils.getSafeCandidateClasses.
	 */
	private Class[] _candidateClasses;

	public IQLNavPoint idGen;

	public IQLNavPoint idGenLast;

	public String startTable;
	public String endTable;
	public Class successor;
	public boolean addWorkNeeded;
	public Class workClass;
	public boolean modeFrim;
	public Class pcc;
	public boolean forSelect;
	public String lastTableName;
	public String lastFieldName;
	public QueryUtilities.FilterPartContainer fpcontainer;
	public ManyToManyMapping.ManyToManyReference ref;

	public Mapping getMapping() {
		return this._m;
	}

	public Class[] getCandidateClasses() {
		return this._candidateClasses;
	}

	public JoinInfo(MappingService ms, IntermediateQuery iql,
			SQLJoinKey joinKey, Class successor, boolean checkLeftSideFrim) {

		_m = JoinUtilities.getJoinPart(joinKey.getWorkNavigation());
		
		// Both checks run before the nav point call below, so a rejected join registers no nav
		// point here.
		checkValidJoin(_m, joinKey.isAllowNull(), ms, iql);


		if (checkLeftSideFrim) {
			checkLeftSidedFrim(iql, joinKey.getNavigation(), ms);
		}
		
		// The result is not kept; the call is made for its effect on the navigation factory.
		iql.getSQLNavigationFactory().getNavPoint(joinKey.getNavigation(), successor,
        joinKey.isAllowNull());
	    
	    // the candidate classes are taken from the successor class of the work navigation
	    IQLNavigation nav = joinKey.getWorkNavigation();
	    Class cc = nav.getSuccessorClass();
      _candidateClasses = MappingUtils.getSafeCandidateClasses(ms
          .getClassMapping(cc));
	}


	private void checkLeftSidedFrim(IntermediateQuery iql, 
	    IQLNavigation nav, MappingService ms) {
    // The class one step back from the end of the navigation is checked; if it is in FRIM mode for
    // its candidate classes, the join is refused with [IBO#1106].
    IQLNavigation parent = nav.pop();
    ClassMappingService _cms = 
      ms.getClassMapping(parent.getSuccessorClass());
      
    Class [] candidates = MappingUtils.getSafeCandidateClasses(_cms);
    if (MappingUtils.isFrimMode(parent.getSuccessorClass(), 
        candidates)) 
    {
      throw ExceptionManager.createRuntimeException(
          "IBO.QUERY.JDBC",
          "[IBO#1106]",
          "left sided FRIM in navigation: " + nav +
          " / baseClass: " + iql.getIQL().getFromPart().getBaseClass());
    }
    
  }
  
  private void checkValidJoin(Mapping am, boolean isLeftOuterJoin, 
      MappingService ms, IntermediateQuery iql) {
    
    // Throws [IBO#1041] when JoinUtilities rejects the mapping for the given outer-join flag.
    if (!JoinUtilities.isValidJoin(am, isLeftOuterJoin, ms, iql)) {
      throw ExceptionManager.createRuntimeException(
          "IBO.QUERY.JDBC",
          "[IBO#1041]",
          "Join with FRIM candidate classes and allow null / dfg for " + am.getClass());
    }
  }

	
}
