/*
 * Holds one Message, set at construction and never reassigned, for delivery to
 * MulticastEventListener callbacks.
 */
package com.norsanor.cache.remote;

public class MulticastEvent {
    private Message m_message;

    public MulticastEvent(Message msg) {
        m_message = msg;
    }

    public Message getMessage() {
        return m_message;
    }

}
