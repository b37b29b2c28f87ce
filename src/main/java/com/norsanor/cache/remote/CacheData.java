/*
 * Declares an empty marker interface, so implementing it adds no methods or obligations.
 */
package com.norsanor.cache.remote;

public interface CacheData {
}
