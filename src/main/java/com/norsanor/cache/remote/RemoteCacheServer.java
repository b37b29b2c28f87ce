/*
 * Server contract that combines the ServerOperation lifecycle calls with a ServerEndpoint setter.
 */
package com.norsanor.cache.remote;

public interface RemoteCacheServer extends ServerOperation {
    void setEndpoint(ServerEndpoint ep);
}
