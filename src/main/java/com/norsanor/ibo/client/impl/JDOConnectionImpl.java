/*
 * Hands the caller a native connection object held for a data store service; close leaves that
 * object alone and only clears the service's execution lock.
 */
package com.norsanor.ibo.client.impl;

import com.norsanor.ibo.core.Closeable;
import com.norsanor.ibo.core.services.DataStoreService;

import javax.jdo.datastore.JDOConnection;

public class JDOConnectionImpl implements JDOConnection, Closeable {

    public JDOConnectionImpl(DataStoreService dss, Object wrapped) {
        m_dss = dss;
        m_wrapped = wrapped;
    }

    public Object getNativeConnection() {
        return m_wrapped;
    }

    public void close() {
        m_dss.setExecutionLock(false);
    }

    private Object m_wrapped;

    private DataStoreService m_dss;
}
