/*
 * Base network message holding a type code and the id of the server that sent it. The sender
 * writes it whole with Java serialization, and receivers compare the id with their own to skip the
 * messages they sent themselves.
 */
package com.norsanor.cache.impl.tcp;

import com.norsanor.cache.remote.Message;

public class MessageImpl implements Message {

    /**
     * Nodes with a different value here cannot read each other's messages.
     */
    static final long serialVersionUID = -8036218717820690623L;

    public MessageImpl(int type, Object serverId) {
        m_type = type;
        m_serverId = serverId;
    }
    public int getMessageType() {
        return m_type;
    }
    public Object getServerId() {
        return m_serverId;
    }

    public String toString() {
        String s = "";

        // Known type codes get a name, and any other code is printed as its number, e.g. "[7] ".
        switch (m_type) {
            default:
                s = "["+m_type+"] ";
                break;
    		case MSG_UNKNOWN:
    			s = "[MSG_UNKNOWN] ";
    			break;
    		case MSG_PUT_OBJECT:
    			s = "[MSG_PUT_OBJECT] ";
    			break;
        }

        s = s+"[serverId="+m_serverId+"] ";

        s = s + getClass().getName()+"@"+hashCode();

        return s;
    }
    
	private int m_type;
	private Object m_serverId;

}
