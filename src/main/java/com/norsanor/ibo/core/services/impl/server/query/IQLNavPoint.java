/*
 * Describes one navigation point of an intermediate query: the navigation path from a join key,
 * whether null is allowed along it, and the class mapping where the path ends. The constructor
 * checks that a path ending in a field access ends at a reference. It then takes a table-id map
 * from the query's navigation factory, which getIdForTable adds to on demand. Equality covers only
 * the path and the allow-null flag, so table ids and the variable, global and start/end settings
 * never affect it.
 */
package com.norsanor.ibo.core.services.impl.server.query;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLJoinKey;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ReferenceMapping;

import java.util.Map;

/**
* Represents a navigation point based on navigation relative
* to a other nav point (no hierarchically attached points).
*/
public class IQLNavPoint {
    /**
     * Maps table name to table id. It starts as the map returned by handleNavId and is added to by
     * getIdForTable.
     */
    private Map tId;
    private IntermediateQuery m_iql;

    private ClassMappingService  m_cms;
    private boolean variable;
    private IQLNavigation   m_mappingStack;

    private boolean         m_allowNull;

	private boolean			global = false;
	private String			startTable = null;
	private String			endTable = null;
	
    public IQLNavPoint(IntermediateQuery iql, SQLJoinKey joinKey, MappingService mappingService) {
        m_iql = iql;
        m_mappingStack = joinKey.getNavigation();
        m_cms = null;

        m_allowNull = joinKey.isAllowNull();

        // The check runs before the navigation factory and the mapping service are used, so an
        // invalid navigation throws first.
        checkNavPoint();
        
        tId = iql.getSQLNavigationFactory().handleNavId(joinKey.getNavigation());
        
        // A non-empty path uses the mapping of the class it leads to; an empty or missing one
        // falls back to the base class of the query's FROM part.
        if (joinKey.getNavigation() != null && joinKey.getNavigation().size() > 0) {
        	m_cms = mappingService.getClassMapping(joinKey.getNavigation().getSuccessorClass());
        }
        else {
            m_cms = mappingService.getClassMapping(iql.getIQL().getFromPart().getBaseClass());
        }
    }
    
    public Map getUsedTables() {
    	return tId;
    }
    
    public boolean isTableUsed(String tableName) {
        // True only once a non-null id is stored for the name.
        return (tId.get(tableName)) != null;
    }
    
    public String getIdForTable(String tableName) {
    	// The factory is asked again on each call, and the stored id is overwritten, so the map
    	// holds the id most recently returned.
    	String id = m_iql.getSQLNavigationFactory().getTableId(m_mappingStack, getCMS(), tableName);
    	tId.put(tableName, id);
    	return id;
    }

    public void setVariable(boolean variable) {
        this.variable = variable;
    }

    public boolean isVariable() {
        return variable;
    }

    public IQLNavigation getMappingStack() {
        return m_mappingStack;
    }

    public boolean isAllowNull() {
        return m_allowNull;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append(m_mappingStack);
        sb.append(" / ");
        sb.append(m_allowNull);
        sb.append("]");
        return sb.toString();
    }

    public ClassMappingService getCMS() {
        return m_cms;
    }

    public IntermediateQuery getIQL() {
        return m_iql;
    }

    private void checkNavPoint() {
        if (m_mappingStack == null) {
            // ok
            return;
        }

        if (m_mappingStack.size() == 0) {
            // ok
            return;
        }

        // Only the last navigation element is examined; endings that are not field accesses pass
        // unchecked.
        IQLNavigationElement elem = m_mappingStack.safePeek();

        if (!(elem instanceof IQLFieldAccess)) {
            return;
        }

        IQLField f = m_mappingStack.peek().getIQLField();

        // A path ending on a field that is not a ReferenceMapping throws a RuntimeException naming
        // the field and its class.
        if (!(f instanceof ReferenceMapping)) {
            throw new RuntimeException
                ("check: unexpected navpoint " + f + " / " + f.getClass());
        }
    }

    /**
     * Equal only for exactly this class, not subclasses, with the same navigation and allow-null
     * flag.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null ||
            !obj.getClass().equals(IQLNavPoint.class)) {
            return false;
        }

        return
            (m_mappingStack == null ? ((IQLNavPoint)obj).m_mappingStack == null : m_mappingStack.equals( ((IQLNavPoint)obj).m_mappingStack)) &&
            m_allowNull == ((IQLNavPoint)obj).m_allowNull;
    }

    public int hashCode() {
        // Only the path feeds the hash, which stays consistent with equals. Points differing only
        // in allow-null share a hash but are not equal.
        return m_mappingStack == null ? 0 : m_mappingStack.hashCode();
    }

	public void setGlobal(boolean value) {
		global = value;
	}

	public boolean isGlobal() {
		return global;
	}

	public void setStartTable(String table) {
		startTable = table;
	}

	public void setEndTable(String table) {
		endTable = table;
	}

	public String getStartTable() {
		return startTable;
	}

	public String getEndTable() {
		return endTable;
	}
}
