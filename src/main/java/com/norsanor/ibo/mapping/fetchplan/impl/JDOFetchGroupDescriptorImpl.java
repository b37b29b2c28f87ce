/*
 * Plain holder for a JDO fetch group's name, field map, nested group set, and default, post-load
 * and user-defined flags, all fixed at construction.
 */
package com.norsanor.ibo.mapping.fetchplan.impl;

import com.norsanor.ibo.mapping.fetchplan.JDOFetchGroupDescriptor;

import java.util.Map;
import java.util.Set;

public class JDOFetchGroupDescriptorImpl implements JDOFetchGroupDescriptor {
    private String name;
    private Map fields;
    private Set nestedFetchGroups;
    private boolean isDefaultFetchGroup; 
    private boolean isPostLoad;
    private boolean isUserDefined;
    
    public JDOFetchGroupDescriptorImpl(String name, Map fields, Set nestedFetchGroups, boolean isDefaultFetchGroup, boolean isPostLoad, boolean isUserDefined) {
        this.name = name;
        // The map and set are kept as given and returned as-is by the getters, so changes made
        // through either reference are seen by both.
        this.fields = fields;
        this.nestedFetchGroups = nestedFetchGroups;
        this.isDefaultFetchGroup = isDefaultFetchGroup;
        this.isPostLoad = isPostLoad;
        this.isUserDefined = isUserDefined;
    }
    
    public Map getFields() {
        return fields;
    }

    public String getName() {
        return name;
    }

    public Set getNestedFetchGroups() {
        return nestedFetchGroups;
    }

    public boolean isPostLoad() {
        return isPostLoad;
    }

    public boolean isDefaultFetchGroup() {
        return isDefaultFetchGroup;
    }
    
    /**
     * Not part of JDOFetchGroupDescriptor; callers need this class type to read it.
     */
    public boolean isUserDefined() {
        return isUserDefined;
    }

    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj == null || !(obj instanceof JDOFetchGroupDescriptorImpl)) return false;

        // Identity rests on the name alone: descriptors with the same name but different fields or
        // flags are equal and collide in hash sets.
        return name.equals(((JDOFetchGroupDescriptorImpl)obj).name);
    }

    public int hashCode() {
        return name.hashCode();
    }
}
