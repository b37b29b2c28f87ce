/*
 * Read-only description of a fetch group: its name, field map, nested groups, and post-load and
 * default flags.
 */
package com.norsanor.ibo.mapping.fetchplan;

import java.util.Map;
import java.util.Set;

public interface JDOFetchGroupDescriptor {
    public Map getFields();
    public String getName();
    public Set getNestedFetchGroups();
    public boolean isPostLoad(); 
    public boolean isDefaultFetchGroup();
}
