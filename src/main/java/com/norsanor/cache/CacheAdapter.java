/*
 * Empty interface in the cache package; it declares no methods.
 */
package com.norsanor.cache;

public interface CacheAdapter {
}
