/*
 * Contract for a connection pool: init takes FactoryProperties and a shared ThreadLock,
 * createConnection hands out connections, and enlistInTransaction joins one to a transaction
 * through a TransactionService.
 */
package com.norsanor.ibo.core.services.rm;

import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.impl.generics.ThreadLock;

public interface ResourcePool {

    public void enlistInTransaction(Object con, TransactionService txService) throws Exception;

    public Object createConnection(TransactionService txService, boolean nonTransactional, boolean useAsNonTx) throws Exception;

    public void init(FactoryProperties factoryProperties, ThreadLock lock) throws Exception;

    public boolean supportsTransactional();

    public boolean supportsNonTransactional();

    public void close();

}
