/*
 * Lifecycle shared by the id generators: init with configuration properties, then close.
 */
package com.norsanor.ibo.core.services.identity;

import java.util.Properties;

import javax.jdo.JDODataStoreException;

public interface ObjectIdGenerator {

    void init( Properties params) throws JDODataStoreException;

    void close() throws JDODataStoreException;

}
