/*
 * Server-side endpoint where MulticastEventListener instances are registered and unregistered.
 */
package com.norsanor.cache.remote;

public interface ServerEndpoint extends Endpoint {
    public void addMulticastEventListener(MulticastEventListener l);
    public void removeMulticastEventListener(MulticastEventListener l);
}
