/*
 * Empty base interface shared by the client and server endpoint contracts.
 */
package com.norsanor.cache.remote;

public interface Endpoint {
}
