/*
 * Gives callers an IBOTransaction object that performs no transaction work. Nearly every method
 * only logs a warning when D.debugIBO_JDO_TX is on and otherwise does nothing, so no listener,
 * synchronization or resource is ever stored, and commit and rollback change nothing. Methods with
 * a result return fixed values instead: null for the synchronization, false for enlist and delist,
 * STATUS_NO_TRANSACTION for the status, and the none Xid for getXid. NTXTS hands out one instance
 * of it from both beginTransaction and getTransaction.
 */
package com.norsanor.ibo.core.services.impl.server.rm.ntx;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.XidImpl;
import com.norsanor.ibo.core.services.IBOTransaction;
import com.norsanor.ibo.core.services.datastore.DataStoreSynchronization;
import com.norsanor.ibo.core.services.impl.generics.tx.TransactionEndedListener;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * This class is made to make the impossible work of non-transactional change operations to the data store ... obviously ... they don't work :)
 *
 */
public class NTXIBOTX implements IBOTransaction
{
	/**
	 * Obtained from XidImpl.getTransactionNoneInstance when the object is created and returned as
	 * is by getXid; it is the only field this class has.
	 */
	private Xid xid = XidImpl.getTransactionNoneInstance();

	@Override
	public void addTransactionEndedListener(TransactionEndedListener l)
	{
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": addTransactionEndedListener: method not implemented, because this is a ntx fake transaction");
		}
	}

	@Override
	public void removeTransactionEndedListener(TransactionEndedListener l)
	{
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": removeTransactionEndedListener: method not implemented, because this is a ntx fake transaction");
		}
	}

	@Override
	public void setSynchronization(Synchronization userSync)
	{
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": setSynchronization: method not implemented, because this is a ntx fake transaction");
		}
	}

	@Override
	public Synchronization getSynchronization()
	{
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": getSynchronization: method not implemented, because this is a ntx fake transaction");
		}
		// No synchronization is kept, so this is null even right after setSynchronization.
		return null;
	}

	@Override
	public void addAroundSynchronization(Synchronization sync) throws RollbackException, IllegalStateException, SystemException
	{
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": addAroundSynchronization: method not implemented, because this is a ntx fake transaction");
		}
	}

	@Override
	public void removeAroundSynchronization(Synchronization sync) throws RollbackException, IllegalStateException, SystemException
	{
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": removeAroundSynchronization: method not implemented, because this is a ntx fake transaction");
		}
	}

	@Override
	public void addDataStoreSynchronization(DataStoreSynchronization sync) throws RollbackException, IllegalStateException, SystemException
	{
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": setSynchronization: method not implemented, because this is a ntx fake transaction");
		}
	}

	@Override
	public void removeDataStoreSynchronization(DataStoreSynchronization sync) throws RollbackException, IllegalStateException, SystemException
	{
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": removeDataStoreSynchronization: method not implemented, because this is a ntx fake transaction");
		}
	}

	@Override
	public Xid getXid()
	{
		return xid;
	}

	@Override
	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException,
			IllegalStateException, SystemException
	{
		// Finishes normally without doing any work, so a caller that commits sees no error from
		// this object.
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": commit: method not implemented, because this is a ntx fake transaction");
		}
	}

	@Override
	public boolean delistResource(XAResource xaRes, int flags) throws IllegalStateException, SystemException
	{
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": delistResource: method not implemented, because this is a ntx fake transaction");
		}
		// False tells the caller the resource was not delisted; enlistResource never enlists
		// anything to begin with.
		return false;
	}

	@Override
	public boolean enlistResource(XAResource xaRes) throws RollbackException, IllegalStateException, SystemException
	{
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": enlistResource: method not implemented, because this is a ntx fake transaction");
		}
		// False reports the XAResource as not enlisted, so its work is not bound to any commit or
		// rollback of this object.
		return false;
	}

	@Override
	public int getStatus() throws SystemException
	{
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": getStatus: method not implemented, because this is a ntx fake transaction");
		}
		// Reported regardless of earlier commit, rollback or setRollbackOnly calls, since none of
		// them records any state.
		return Status.STATUS_NO_TRANSACTION;
	}

	@Override
	public void registerSynchronization(Synchronization sync) throws RollbackException, IllegalStateException, SystemException
	{
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": registerSynchronization: method not implemented, because this is a ntx fake transaction");
		}
	}

	@Override
	public void rollback() throws IllegalStateException, SystemException
	{
		// Does nothing, so changes already made through connections are not undone by this call.
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": rollback: method not implemented, because this is a ntx fake transaction");
		}
	}

	@Override
	public void setRollbackOnly() throws IllegalStateException, SystemException
	{
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": setRollbackOnly: method not implemented, because this is a ntx fake transaction");
		}
	}
}
