/*
 * Manages transactions keyed by Xid. A transaction is begun for an Xid, its JTA Transaction
 * fetched, then removed from the internal list or closed. One timeout is set and read for all of
 * them. Listeners added here are told of created transactions.
 */
package com.norsanor.ibo.core.services;

import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.Xid;

public interface TransactionManager extends Service{
    public void close( Xid xid );
    public void begin( Xid xid ) throws NotSupportedException, SystemException;
    public Transaction getTransaction( Xid xid ) throws SystemException;
    public boolean removeTransactionFromInternalList( Xid xid );
    public void setTransactionTimeout( int tOut ) throws SystemException;
    public int getTransactionTimeout();
    public void addPostTransactionCreationListener( PostTransactionCreationListener l );
    public void removePostTransactionCreationListener( PostTransactionCreationListener l );
    public String dumpString();
}
