package com.norsanor.ibo.core.services;

import com.norsanor.ibo.core.services.datastore.DataStoreSynchronization;
import com.norsanor.ibo.core.services.impl.generics.tx.TransactionEndedListener;

import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.Xid;

/**
 * Transaction holding one Synchronization instance set by setSynchronization,
 * plus around synchronizations, data store synchronizations and
 * transaction ended listeners.
 */
public interface IBOTransaction extends Transaction {
	/**
	 * Sets the Synchronization instance of this transaction.
	 * @param synchronization - new synchronization instance
	 */
	public void setSynchronization(Synchronization synchronization);
	/**
	 * Returns Synchronization instance set by setSynchronization.
	 * @return Synchronization instance.
	 */
	public Synchronization getSynchronization();
	
	/**
	 * Add around Synchronization instance.
	 * @param synchronization - around synchronization instance.
	 */
	public void addAroundSynchronization(Synchronization synchronization) throws RollbackException, IllegalStateException, SystemException;
	
	/**
	 * Remove around Synchronization instance. 
	 * @param synchronization - around synchronization instance.
	 */
	public void removeAroundSynchronization(Synchronization synchronization) throws RollbackException, IllegalStateException, SystemException;
	
	/**
	 * Add DataStoreSynchronization instance.
	 * @param synchronization - data store synchronization instance.
	 */
	public void addDataStoreSynchronization(DataStoreSynchronization synchronization) throws RollbackException, IllegalStateException, SystemException;

	/**
	 * Remove DataStoreSynchronization instance bound by addDataStoreSynchronization.
	 * @param synchronization - data store synchronization instance.
	 */
	public void removeDataStoreSynchronization(DataStoreSynchronization synchronization) throws RollbackException, IllegalStateException, SystemException;
	
	/**
	 * Returns the transaction Xid, its identifier.
	 * @return transaction Xid
	 */
	public Xid getXid();
	
	/**
	 * Add specified TransactionEndedListener instance.
	 * @param listener - TransactionEndedListener
	 */
	public void addTransactionEndedListener(TransactionEndedListener listener);
	
	/**
	 * Remove specified TransactionEndedListener instance 
	 * added by addTransactionEndedListener method.
	 * @param listener - TransactionEndedListener
	 */
	public void removeTransactionEndedListener(TransactionEndedListener listener);
}
