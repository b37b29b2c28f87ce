/*
 * Callback invoked through packetReceived with a MulticastEvent wrapping the received Message.
 */
package com.norsanor.cache.remote;

public interface MulticastEventListener {

    public void packetReceived(MulticastEvent ev);
}
