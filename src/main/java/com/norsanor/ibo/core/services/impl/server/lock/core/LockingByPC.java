/*
 * Contract for the lock on one object held by transactions identified by Xid: querying the
 * current, other and strongest lock types, acquiring with a lazy option, releasing, and exposing
 * the holders.
 */
package com.norsanor.ibo.core.services.impl.server.lock.core;

import com.norsanor.ibo.exception.LockException;

import java.util.HashMap;

import javax.transaction.xa.Xid;

public interface LockingByPC {

    public int getCurrentLock(Xid xid);

    public Xid[] getOtherLocks(Xid xid, int lockType);

    public int getStrongestLock();

    public int getStrongestOtherLock(Xid xid);

    public int acquireLock(Xid xid, int lockType, boolean lazyAcquire) throws LockException;

    public int releaseLock(Xid xid);

    public HashMap getHolders();

}
