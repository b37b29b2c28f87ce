/*
 * Map key that pairs an entity class with a fetch group name; two keys are equal when both parts
 * are equal, so a lookup with a freshly built key finds an entry stored under another key with the
 * same class and name.
 */
package com.norsanor.ibo.mapping.fetchplan.impl;

public class FetchGroupKey {
    private Class entity;
    private String name;
    /**
     * Lazily computed hash, which can be cached because entity and name never change after
     * construction.
     */
    private Integer cachedHashCode = null;
    
    public FetchGroupKey(Class entity, String name) {
        this.entity = entity;
        this.name = name;
    }
    
    public boolean equals(Object obj) {
        if(obj == this) return true;
        if(obj == null || !(obj instanceof FetchGroupKey)) return false;
        
        FetchGroupKey key = (FetchGroupKey) obj; 
        
        // Both entity and name must be non-null, as equals and hashCode call methods on them.
        return entity.equals(key.entity) && name.equals(key.name);
    }
    
    public int hashCode() {
        if(cachedHashCode == null) {
            cachedHashCode = new Integer(31 * entity.hashCode() + name.hashCode());
        }
        
        return cachedHashCode;
    }
    
    public String toString() {
        StringBuffer messageBuf = new StringBuffer();
        
        messageBuf.append(entity.getName());
        messageBuf.append("/"); //$NON-NLS-1$
        messageBuf.append(name);
        
        return messageBuf.toString();
    }
    
    public Class getEntity() {
        return entity;
    }
    
    public String getName() {
        return name;
    }
}
