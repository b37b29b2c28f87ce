/*
 * Server-side transaction manager that builds each new transaction as a TransactionImpl and
 * removes itself from TransactionRegistration when its resources are released; close and init do
 * nothing.
 */
package com.norsanor.ibo.core.services.impl.server.tx;

import com.norsanor.ibo.core.services.IBOTransaction;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.TransactionManager;
import com.norsanor.ibo.core.services.impl.generics.tx.GenericTransactionManagerImpl;
import com.norsanor.ibo.core.services.impl.generics.tx.TransactionRegistration;

import javax.transaction.xa.Xid;

public class TransactionManagerImpl extends GenericTransactionManagerImpl {

    public void close() { 
    }

    public void releaseAllResources() {
        // Only this method drops the registration; close leaves it in place.
        TransactionRegistration.removeInstance(this);
    }

    public void init(NamingService namingService) {
    }

    @Override
    protected IBOTransaction createNewTransaction (TransactionManager txManager, Xid xid, int transactionTimeout) {
        return new TransactionImpl(txManager, xid, transactionTimeout);
    }

}
