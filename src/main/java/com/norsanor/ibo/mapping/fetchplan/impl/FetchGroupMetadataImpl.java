package com.norsanor.ibo.mapping.fetchplan.impl;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroup;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroupMetadata;

import java.util.HashMap;
import java.util.Map;

/**
 * IQLFetchGroup metadata. Lookups consult the parent metadata first.
 *
 */
public class FetchGroupMetadataImpl implements IQLFetchGroupMetadata {
    private IQLFetchGroupMetadata parent;
    private Map fetchGroups; 

    /**
     * Fully formed constructor
     * @param fetchGroups map of fetch groups
     * @param parent parent fetch group metadata
     */  
    public FetchGroupMetadataImpl(Map fetchGroups, IQLFetchGroupMetadata parent) {
        this.fetchGroups = fetchGroups;
        this.parent = parent;
    }
    
    /**
     * Same as {@link #FetchGroupMetadataImpl(IQLFetchGroup, IQLFetchGroupMetadata)},
     * but without parent metadata.
     * @param fetchGroup
     */
    public FetchGroupMetadataImpl(IQLFetchGroup fetchGroup) {
        this(fetchGroup, null);
    }
    
    /**
     * Allows to specify initial fetch group
     * @param fetchGroup initial fetch group metadata
     * @param parent parent metadata
     */  
    public FetchGroupMetadataImpl(IQLFetchGroup fetchGroup, IQLFetchGroupMetadata parent) {
        this.fetchGroups = new HashMap();
        fetchGroups.put(new FetchGroupKey(fetchGroup.getEntity(), fetchGroup.getName()), fetchGroup);
        this.parent = parent;
    }
    
    public IQLFetchGroup getFetchGroup(Class entity, String name) {
        // The parent is asked first; the local map is used only when the parent returns null.
        if(parent != null) {
            IQLFetchGroup fetchGroup = parent.getFetchGroup(entity, name);
            if(fetchGroup != null) return fetchGroup;
        }
        return (IQLFetchGroup) fetchGroups.get(new FetchGroupKey(entity, name));
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(fetchGroups);
        // Local groups print first, then the parent's text with no separator, and so on up the
        // parent chain.
        if(parent != null) buf.append(parent.toString());
        return buf.toString();
    }
}
