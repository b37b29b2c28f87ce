/*
 * Put message that the shared cache sends for each store, carrying the object's id and value;
 * receivers apply it only to ids they already cache.
 */
package com.norsanor.cache.impl.tcp;

public class MessagePutObject extends MessageImpl {

    static final long serialVersionUID = -376992716666624551L;
    
    public MessagePutObject(int type, Object serverId, Object oid, Object value) {
        super(type, serverId);
        m_oid = oid;
        m_value = value;
    }

    public Object getObjectId() {
        return m_oid;
    }
    public Object getValue() {
        return m_value;
    }
    
	private Object m_oid;
	private Object m_value;

}
