package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class responsible for collecting information about the query's resultset.
 * 
 */
public class SQLResultSetDescriptor {

	/**
	 * Constructor.
	 */
	public SQLResultSetDescriptor() {
		this.selectedEntities = new HashSet();
		this.selectedNavigations = new HashMap();
		this.selectedKeyNavigations = new HashMap();
		this.fetchGroups = new HashMap();
	}

	
	/**
	 * Creates the per-entity list on first use, so the lists in both maps are never empty.
	 */
	private List getOrCreate(Map map, IQLNavigation navigation){
		List result = (List) map.get(navigation);
		if (result == null){
			result = new LinkedList();
			map.put(navigation, result);
		}
		return result;
	}

	/**
	 * Add a navigation to the ResultSetDescriptor
	 * @param selectKey
	 * @return the given select key, or null if it has no navigation
	 */
	public SQLSelectKey addSelectedNavigation(SQLSelectKey selectKey) {
		IQLNavigation navigation = selectKey.getNavigation();
		if (navigation == null){
			return null;
		}
		
		IQLNavigation entityNavigation = navigation.pop();
		selectedEntities.add(entityNavigation);
		IQLNavigationElement element = navigation.safePeek();		
		if (element instanceof IQLFieldAccess) {
			IQLField field = ((IQLFieldAccess) element).getIQLField();
			if (field.isPrimaryKey()){
				getOrCreate(selectedKeyNavigations, entityNavigation).add(navigation);
			}else{
				getOrCreate(selectedNavigations, entityNavigation).add(navigation);
			}
		}
		return selectKey;
		
	}


	/**
	 * @return the set of entities selected for the query
	 */
	public Set getSelectedEntities() {
		return selectedEntities;
	}

	/**
	 * @return the  navigations selected for the query for a specific entity
	 */
	public List getSelectedNavigations(IQLNavigation entityNavigation) {
		// Returns null, not an empty list, for an entity with no non-key selections.
		return (List) selectedNavigations.get(entityNavigation);
	}

	/**
	 * @return the  primary key navigations selected for the query for a specific entity
	 */
	public List getSelectedKeyNavigations(IQLNavigation entityNavigation) {
		// Returns null when the entity has no primary-key selections.
		return (List) selectedKeyNavigations.get(entityNavigation);
	}

	/**
	 * Add all the fetchGroups used for this object's fetchPlan
	 */
	public void setFetchGroups(Map fetchGroups) {
		// Stores the given map itself and replaces any earlier one.
		this.fetchGroups = fetchGroups;
	}

	/**
	 * @return the fetchgroups used for this object's fetchPlan
	 */
	public Set getFetchGroups(SQLSelectKey selectKey) {
		// Returns null for a select key without fetch groups. If null was passed to
		// setFetchGroups, this call throws.
		return (Set) fetchGroups.get(selectKey);
	}

	private Set selectedEntities;

	private Map selectedNavigations;

	private Map selectedKeyNavigations;

	private Map fetchGroups;

}
