/*
 * Client-side endpoint that sends a Message, optionally flagging whether a response is expected.
 */
package com.norsanor.cache.remote;

public interface ClientEndpoint extends Endpoint {
    public void sendMessage(Message m) throws Exception;
    public void sendMessage(Message m, boolean expectResponse) throws Exception;
}
