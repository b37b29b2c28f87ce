/*
 * Callback handed a lock request on a cached object, with the lock levels, this and the other
 * transaction ids and a LockException; it can refuse by throwing LockVetoException.
 */
package com.norsanor.ibo.core.services.lock;

import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.exception.LockException;

import javax.transaction.xa.Xid;

public interface LockResolver {

    public abstract void resolveLock(Object masterTableIBO, String subKey, CacheService cacheService, int lockType, int otherLock, int maxLock, Xid transactionId, Xid[] otherTransactions,
            LockException lockException) throws LockVetoException;

}
