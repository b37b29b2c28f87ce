/*
 * TransactionService that never runs a transaction: it reports none active or running and a
 * timeout of 0, and returns the same NTXIBOTX object from beginTransaction and getTransaction,
 * logging a warning when D.debugIBO_JDO_TX is on. The lifecycle calls init, close and
 * releaseAllResources do nothing.
 */
package com.norsanor.ibo.core.services.impl.server.rm.ntx;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.IBOTransaction;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.TransactionService;

import javax.transaction.NotSupportedException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;

public class NTXTS implements TransactionService
{

	@Override
	public void close()
	{
	}

	@Override
	public void releaseAllResources()
	{
	}

	/**
	 * One instance per service, so every caller of this service shares the same non-working
	 * transaction.
	 */
	private IBOTransaction tx = new NTXIBOTX();

	@Override
	public void init(NamingService naming)
	{
	}

	@Override
	public IBOTransaction beginTransaction() throws SystemException, NotSupportedException
	{
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": beginTransaction: this methods is inoperable, returns a non-working transaction");
		}
		return tx;
	}

	@Override
	public IBOTransaction getTransaction() throws SystemException
	{
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": getTransaction: this methods is inoperable, returns a non-working transaction");
		}
		return tx;
	}

	@Override
	public boolean isActiveTransaction()
	{
		return false;
	}

	@Override
	public boolean isRunningTransaction()
	{
		// With false here, InternalIBOJDBCPoolHandler.createConnection draws from its
		// non-transactional pool and skips enlistment even when enlistment is requested.
		return false;
	}

	@Override
	public int getTransactionTimeout()
	{
		return 0;
	}

	@Override
	public void setSynchronization(Synchronization sync)
	{
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": setSynchronization: this method is inoperable, returns a non-working transaction");
		}
	}

	@Override
	public Synchronization getSynchronization()
	{
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": getSynchronization: this methods is inoperable, returns a non-working transaction");
		}
		return null;
	}

	@Override
	public String dumpString()
	{
		if (D.debugIBO_JDO_TX) {
			D.warn( "IBO.JDO.TX", this + ": dumpString: this methods is inoperable, returns a non-working transaction");
		}
		// Returns null, so callers must not assume a dump text.
		return null;
	}
}
