/*
 * Declares a resource handler that reports the class of its data store.
 */
package com.norsanor.ibo.client;

public interface DataStoreResourceHandler
    extends ResourceHandler
{
  Class getDataStoreClass();
}
