/*
 * A Cache that is also given a ClientEndpoint through setEndpoint.
 */
package com.norsanor.cache.remote;

import com.norsanor.cache.Cache;

public interface RemoteCacheClient extends Cache {
    void setEndpoint(ClientEndpoint ep);
}
