package com.norsanor.ibo.core.services.impl.server.lock.core;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.LockManager;
import com.norsanor.ibo.exception.LockException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.transaction.xa.Xid;

/**
 * Locks on one object, kept as Xid to LockByPCHolder. Only pessimistic locks conflict: a
 * pessimistic write lock (4) excludes every other pessimistic lock, a pessimistic read lock (2)
 * excludes other pessimistic write locks. Optimistic locks (1, 3) are only recorded.
 */
public class LockByPCImpl
    implements LockingByPC {

    public int getCurrentLock(Xid xid) {
        LockByPCHolder holder = (LockByPCHolder) holders.get(xid);
        if (holder == null) {
            return LockManager.NOT_LOCKED;
        }
        return holder.getLockType();
    }

    /**
     * Other transactions holding exactly the given lock type.
     */
    public Xid[] getOtherLocks(Xid xid, int lockType) {
        LinkedList _others = new LinkedList();
        Iterator i = holders.values().iterator();
        while (i.hasNext()) {
            LockByPCHolder holder = (LockByPCHolder) i.next();
            if (!holder.getXid().equals(xid) && holder.getLockType() == lockType) {
                _others.add(holder.getXid());
            }
        }
        Xid[] result = new Xid[_others.size()];
        result = (Xid[]) _others.toArray(result);
        return result;
    }

    public int getStrongestLock() {
        return getStrongestOtherLock(null);
    }

    public int getStrongestOtherLock(Xid xid) {
        int result = LockManager.NOT_LOCKED;
        Iterator i = holders.values().iterator();
        while (i.hasNext()) {
            LockByPCHolder holder = (LockByPCHolder) i.next();
            if (!holder.getXid().equals(xid) && holder.getLockType() > result) {
                result = holder.getLockType();
            }
        }
        return result;
    }

    /**
     * Replaces the transaction's earlier lock on this object, as LockByXIDImpl does. A conflict
     * throws LockException unless lazyAcquire is set, which forces the lock beside the others.
     * Returns the number of other transactions holding a lock on this object.
     */
    public int acquireLock(Xid xid, int lockType, boolean lazyAcquire) throws LockException {
        int currentLock = getCurrentLock(xid);
        int strongestOtherLock = getStrongestOtherLock(xid);
        if (!lazyAcquire && isConflict(xid, lockType)) {
            if (D.debugIBO_LOCK) {
                D.debug("IBO.LOCK", this + ".acquireLock: refused lock " + lockType + " for xid " + xid
                        + ", other lock " + strongestOtherLock);
            }
            throw new LockException("Object is locked by another transaction: requested lock " + lockType
                    + ", current lock " + currentLock + ", other lock " + strongestOtherLock,
                    currentLock, lockType, strongestOtherLock);
        }
        LockByPCHolder holder = (LockByPCHolder) holders.get(xid);
        if (holder == null) {
            holders.put(xid, new LockByPCHolder(xid, lockType));
        }
        else {
            holder.setLockType(lockType);
        }
        return holders.size() - 1;
    }

    /**
     * Returns the number of transactions still holding a lock on this object.
     */
    public int releaseLock(Xid xid) {
        holders.remove(xid);
        return holders.size();
    }

    public HashMap getHolders() {
        return holders;
    }

    private boolean isConflict(Xid xid, int requestedLock) {
        Iterator i = holders.values().iterator();
        while (i.hasNext()) {
            LockByPCHolder holder = (LockByPCHolder) i.next();
            if (!holder.getXid().equals(xid)) {
                int otherLock = holder.getLockType();
                if ((requestedLock == LockManager.PESSIMISTIC_WRITE_LOCKED && (otherLock == LockManager.PESSIMISTIC_READ_LOCKED || otherLock == LockManager.PESSIMISTIC_WRITE_LOCKED)) || (requestedLock == LockManager.PESSIMISTIC_READ_LOCKED && otherLock == LockManager.PESSIMISTIC_WRITE_LOCKED)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Xid -> LockByPCHolder.
     */
    private HashMap holders = new HashMap();

}
