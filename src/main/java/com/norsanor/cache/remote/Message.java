/*
 * Serializable message contract that exposes an integer type code and a server identifier, with
 * two type constants defined.
 */
package com.norsanor.cache.remote;

import java.io.Serializable;

public interface Message extends Serializable {
    public static final int MSG_UNKNOWN = 0;
    public static final int MSG_PUT_OBJECT = 1;

    public int getMessageType();
    public Object getServerId();
}
