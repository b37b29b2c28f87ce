package com.norsanor.ibo.cache.impl;

import com.norsanor.cache.ObjectHolder;
import com.norsanor.ibo.mapping.Mapping;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A <tt>JDOSharedCacheObjectHolder</tt> is the object stored in the shared cache 
 * for a persistence capable object. It holds the class and object id of the pc
 * and, mapping by mapping, the stored field values.
 * 
 */
public class JDOSharedCacheObjectHolder implements ObjectHolder {

    /**
     * Keep unchanged so previously serialized holders remain readable.
     */
    static final long serialVersionUID = -3590207139422486122L;
    
    
    public JDOSharedCacheObjectHolder(Class pcClass, Object oid) {
        m_pcClass = pcClass;
        m_oid = oid;
    }

    /**
     * @see com.norsanor.cache.ObjectHolder#getObjectClass()
     */
    public Class getObjectClass() {
        return m_pcClass;
    }

    /**
     * @see com.norsanor.cache.ObjectHolder#getObjectId()
     */
    public Object getObjectId() {
        return m_oid;
    }

    /**
     * A mapping stored with a null value is kept in the key set; postGet treats that as an
     * explicit null, unlike an absent mapping.
     */
    public void setField(Mapping mapping, Object value) {
        m_fields.put(mapping, value);
    }

    public Object getField(Mapping mapping) {
        return m_fields.get(mapping);
    }
    
    /**
     * Returns the map's live key set, so later setField calls show through.
     */
    public Set getMappings() {
        return m_fields.keySet();
    }
    
    private Map m_fields = new HashMap();
    private Class m_pcClass;
    private Object m_oid;
}
