/*
 * Extends the JDO PersistenceManagerFactory with further settings: pessimistic waiting,
 * transaction isolation, a shared cache, fetch-all queries and statement batching. It also adds
 * class registration and access to the configuration service.
 */
package com.norsanor.ibo.client;

import com.norsanor.ibo.conf.ConfigurationService;

import javax.jdo.PersistenceManagerFactory;

public interface IBOPersistenceManagerFactory
    extends PersistenceManagerFactory
{
    void setPessimisticWait(boolean pBoolean);

    void setTransactionIsolation(int pIsolationLevel);

    int getTransactionIsolation();

    void registerClass(Class pClass);

    ConfigurationService getConfigurationService();

    boolean isEnableSharedCache();

    void setEnableSharedCache(boolean pIsEnableSharedCache);

    boolean isQueryFetchAll();

    void setQueryFetchAll(boolean pIsQueryFetchAll);

    int getStatementBatchSize();

    void setStatementBatchSize(int pStatementBatchSize);

    int getStatementBatchTypes();

    void setStatementBatchTypes(int pStatementBatchTypes);
}
