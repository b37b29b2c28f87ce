package com.norsanor.ibo.mapping.fetchplan;

import com.norsanor.ibo.core.services.Service;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroup;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroupMetadata;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.mapping.Mapping;

import java.util.List;
import java.util.Map;

/**
 * Registry service for getting access to fetch groups. Allows to:
 * <ul>
 * <li>Resolve attributes using fetch group aliases
 * <li>Get an active set of fetch groups
 * <li>Get loadFields fetch group for a mapping
 * <li>Get user defined or loadFields fetch groups
 * <li>Get Fetch groups by name
 * </ul>
 * 
 */

public interface FetchGroupService extends Service, IQLFetchGroupMetadata {
    /**
     * "default" and "all" match the JDO FetchPlan.DEFAULT and FetchPlan.ALL group names; the
     * "IBO." names belong to this service.
     */
    public static final String FETCH_GROUP_LOADFIELDS = "IBO.loadFields"; //$NON-NLS-1$
    public static final String FETCH_GROUP_DYNAMIC = "IBO.dynamic"; //$NON-NLS-1$
    public static final String FETCH_GROUP_DEFAULT = "default"; //$NON-NLS-1$
    public static final String FETCH_GROUP_ALL = "all"; //$NON-NLS-1$

    /**
     * Raw map; its key and value types are set by the implementation.
     */
    public Map getFetchGroups();

    /**
     * Returns fetch group by name.
     * @param entity
     * @param name
     * @return
     */
    public IQLFetchGroup getFetchGroup(Class entity, String name);

    /**
     * Returns either user defined or loadField fetch group for a mapping.
     * @param mapping
     * @return
     */
    public String getFetchGroup(Mapping mapping);

    /**
     * Get a real JDO's fetch group descriptor
     * @param entity
     * @param name
     * @return
     */
    public JDOFetchGroupDescriptor getJDOFetchGroupDescriptor(Class entity, String name);

    /**
     * Returns true if a fetch group implies post load.
     * @param entity
     * @param name
     * @return
     */
    public boolean isPostLoad(Class entity, String name);

    /**
     * Resolve an attribute to the path.
     * @param attr
     * @param filter
     * @param list
     * @return
     */
    public IQLNavigation resolveAttribute(String attr, Boolean filter, List list, IQLNavigation parent, IQLFactory factory);
    
}
