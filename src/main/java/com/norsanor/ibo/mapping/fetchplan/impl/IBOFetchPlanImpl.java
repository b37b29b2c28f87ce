/*
 * Holds a mutable, serializable JDO fetch plan: a set of fetch group names, a map from attribute
 * names to optional allow-null flags, and the fetch size, depth and detachment settings. Every
 * setter returns this so calls can be chained. Group and attribute changes, and setMaxFetchDepth,
 * call touch to raise isModified. getClone builds an independent copy through the private copy
 * constructor. Groups are guarded by locking this, and attributes by locking the map itself.
 */
package com.norsanor.ibo.mapping.fetchplan.impl;

import com.norsanor.ibo.mapping.fetchplan.FetchGroupService;
import com.norsanor.ibo.mapping.fetchplan.IBOFetchPlan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jdo.FetchPlan;

public class IBOFetchPlanImpl implements IBOFetchPlan {
    private static final long serialVersionUID = -4836650477489746513L;
    private Set groups;
    private Map attributes;
    private int fetchSize;
    private int detachmentOptions;
    private int maxFetchDepth;
    private Collection detachmentRoots;
    private Class[] detachmentRootClasses;
    /**
     * Set to true by touch and carried over by the copy constructor; nothing in this class sets it
     * back to false.
     */
    boolean isModified;
    
    /**
     * Default constructor
     */
    public IBOFetchPlanImpl() {
        // A new plan starts with only the "default" group, optimal fetch size, load-fields
        // detachment and depth -1 from IBOFetchPlan.
        groups = new HashSet();
        groups.add(FetchGroupService.FETCH_GROUP_DEFAULT);
        attributes = new HashMap();
        this.fetchSize = FETCH_SIZE_OPTIMAL;
        this.detachmentOptions = DETACH_LOAD_FIELDS;
        this.maxFetchDepth = IBOFetchPlan.MAX_FETCH_DEPTH;
        this.detachmentRoots = null;
        this.detachmentRootClasses = null;
        this.isModified = false;
    }
    
    private IBOFetchPlanImpl(IBOFetchPlan fetchPlan) {
        // Fresh copies of groups and attributes let the clone and its source change independently;
        // isModified is carried over, not reset.
        groups = new HashSet(fetchPlan.getGroups());
        attributes = new HashMap(fetchPlan.getAttributes());
        this.fetchSize = fetchPlan.getFetchSize();
        this.detachmentOptions = fetchPlan.getDetachmentOptions();
        this.maxFetchDepth = fetchPlan.getMaxFetchDepth();
        // getDetachmentRoots on this class returns an empty set rather than null, so a clone made
        // by getClone always gets a list here, even when the source had no roots.
        if(fetchPlan.getDetachmentRoots() != null) this.detachmentRoots = new ArrayList(fetchPlan.getDetachmentRoots());
        // The array is cloned, but the Class objects in it are shared.
        if(fetchPlan.getDetachmentRootClasses() != null) this.detachmentRootClasses = fetchPlan.getDetachmentRootClasses().clone();
        this.isModified = fetchPlan.isModified();
    }
    
    public IBOFetchPlan getClone() {
        return new IBOFetchPlanImpl(this);
    }

    private void touch() {
        this.isModified = true;
    }
    
    public boolean isModified() {
        return isModified;
    }
    
    public FetchPlan addGroup(String group) {
        touch();
        synchronized(this) {
            groups.add(group);
        }
        return this;
    }
    
    public FetchPlan removeGroup(String group) {
        touch();
        synchronized(this) {
            groups.remove(group);
        }
        return this;
    }
    
    public FetchPlan clearGroups() {
        touch();
        synchronized(this) {
            groups.clear();
        }
        return this;
    }
    
    /**
     * Read-only view of the current set: later addGroup calls show through it, but once setGroups
     * swaps in a new set, the view keeps showing the old one.
     */
    public Set getGroups() {
        return Collections.unmodifiableSet(groups);
    }
    
    public FetchPlan setGroups(Collection groups) {
        touch();
        // Replaces the set with a copy, so later changes to the caller's collection do not affect
        // this plan. The swap takes the same lock as addGroup and removeGroup.
        Set copy = new HashSet(groups);
        synchronized(this) {
            this.groups = copy;
        }
        return this;
    }
    
    /**
     * Goes through setGroups(Collection), so the array's contents are copied into a new set.
     */
    public FetchPlan setGroups(String[] groups) {
        touch();
        setGroups(Arrays.asList(groups));
        return this;
    }
    
    /**
     * Replaces all groups with just this one; for example, setGroup("all") leaves groups as
     * {"all"}.
     */
    public FetchPlan setGroup(String group) {
        touch();
        setGroups(new String[]{group});
        return this;
    }
    
    /**
     * Fetch size, detachment options and detachment roots do not call touch, so changing only
     * these leaves isModified false.
     */
    public FetchPlan setFetchSize(int size) {
        this.fetchSize = size;
        return this;
    }
    
    public int getFetchSize() {
        return fetchSize;
    }
    
    public FetchPlan setDetachmentOptions(int options) {
        this.detachmentOptions = options;
        return this;
    }
    
    public int getDetachmentOptions() {
        return detachmentOptions;
    }
    
    /**
     * Returns the stored array itself, not a copy.
     */
    public Class[] getDetachmentRootClasses() {
        return detachmentRootClasses;
    }
    
    /**
     * A null field reads as an empty set here, while toString prints <not set> for it.
     */
    public Collection getDetachmentRoots() {
        if(detachmentRoots != null) return Collections.unmodifiableCollection(detachmentRoots);
        else return Collections.EMPTY_SET;
    }
    
    public int getMaxFetchDepth() {
        return maxFetchDepth;
    }

    public FetchPlan setDetachmentRootClasses(Class[] cls) {
        this.detachmentRootClasses = cls;
        return this;
    }

    /**
     * Keeps the caller's collection as given; getDetachmentRoots wraps it read-only.
     */
    public FetchPlan setDetachmentRoots(Collection roots) {
        this.detachmentRoots = roots;
        return this;
    }

    public FetchPlan setMaxFetchDepth(int depth) {
        touch();
        maxFetchDepth = depth;
        return this;
    }
    
    /**
     * Maps the attribute to null, meaning no allow-null choice was given; adding an existing
     * attribute again overwrites its earlier flag.
     */
    public IBOFetchPlan addAttribute(String attribute) {
        touch();
        synchronized(attributes) {
            attributes.put(attribute, null);
        }
        return this;
    }

    /**
     * Stores the flag as a Boolean value; for example, addAttribute("name", true) maps "name" to
     * TRUE.
     */
    public IBOFetchPlan addAttribute(String attribute, boolean allowNull) {
        touch();
        synchronized(attributes) {
            attributes.put(attribute, new Boolean(allowNull));
        }
        return this;
    }

    public IBOFetchPlan clearAttributes() {
        touch();
        synchronized(attributes) {
            attributes.clear();
        }
        return this;
    }
    
    public Map getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }
    
    /**
     * Each element must be a String, or the cast throws ClassCastException; every element goes
     * through addAttribute(String), so each maps to null.
     */
    public IBOFetchPlan addAttributes(Collection attributes) {
        touch();
        for(Iterator it = attributes.iterator(); it.hasNext();) {
            String attr = (String) it.next();
            addAttribute(attr);
        }
        return this;
    }

    public IBOFetchPlan addAttributes(String[] attributes) {
        touch();
        for(int i=0;i<attributes.length;i++) {
            addAttribute(attributes[i]);
        }
        return this;
    }
    
    public IBOFetchPlan removeAttribute(String attribute) {
        touch();
        synchronized(attributes) {
            attributes.remove(attribute);
        }
        return this;
    }
    
    public String toString()
    {
    	StringBuffer buf = new StringBuffer();
    	buf.append(IBOFetchPlanImpl.class.getName());
    	buf.append("\nGroups: "); //$NON-NLS-1$
    	buf.append(groups);
    	buf.append("\nAttributes: "); //$NON-NLS-1$
    	buf.append(attributes);
    	buf.append("\nMax fetch depth: "); //$NON-NLS-1$
    	buf.append(maxFetchDepth);
    	buf.append("\nFetch size: "); //$NON-NLS-1$
    	buf.append(fetchSize);
    	buf.append("\nDetachment options: "); //$NON-NLS-1$
    	buf.append("load fields="); //$NON-NLS-1$
    	// Masking prints each bit's value rather than true or false: options 3 print load fields=1
    	// and unload fields=2, while the default prints 1 and 0.
    	buf.append(detachmentOptions & DETACH_LOAD_FIELDS);
    	buf.append(", unload fields="); //$NON-NLS-1$
    	buf.append(detachmentOptions & DETACH_UNLOAD_FIELDS);
    	buf.append("\nDetachment roots: "); //$NON-NLS-1$
    	buf.append(detachmentRoots == null ? "<not set>" : detachmentRoots.toString()); //$NON-NLS-1$
    	buf.append("\nDetachment root classes: "); //$NON-NLS-1$
    	buf.append(detachmentRootClasses == null ? "<not set>" : Arrays.asList(detachmentRootClasses).toString()); //$NON-NLS-1$
    	buf.append("\nModified: "); //$NON-NLS-1$
    	buf.append(isModified);
    	return buf.toString();
    }
}
