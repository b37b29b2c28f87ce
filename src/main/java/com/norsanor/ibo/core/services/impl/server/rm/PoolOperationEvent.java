/*
 * Value handed to PoolOperationListener.connectionClosed: holds a transaction Xid, a name and
 * whether the operation was transactional, all set in the constructor with no setters.
 */
package com.norsanor.ibo.core.services.impl.server.rm;

import javax.transaction.xa.Xid;

public class PoolOperationEvent
{
	private Xid xid;
	private String name;
	private boolean isTransactional;

	public PoolOperationEvent(Xid xid, String name, boolean isTransactional)
	{
		this.xid = xid;
		this.name = name;
		this.isTransactional = isTransactional;
	}

	public Xid getXid()
	{
		return xid;
	}

	public String getName()
	{
		return name;
	}

	public boolean isTransactional()
	{
		return isTransactional;
	}
}
