/*
 * Transaction access without an Xid argument: begins or returns the current IBOTransaction,
 * reports whether one is active or running, and holds one JTA Synchronization.
 */
package com.norsanor.ibo.core.services;

import javax.transaction.NotSupportedException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;

public interface TransactionService extends Service {
    IBOTransaction beginTransaction() throws SystemException, NotSupportedException;
    IBOTransaction getTransaction() throws SystemException;
    boolean isActiveTransaction();
    boolean isRunningTransaction();
    int getTransactionTimeout();
    void setSynchronization( Synchronization sync );
    Synchronization getSynchronization();
    public String dumpString();
}
