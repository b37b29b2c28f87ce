/*
 * Holds one transaction's claim on a lock: its Xid, its lock type, and a flag telling whether it
 * is kept in the holder list while another transaction competes for the lock. Equality and hashing
 * depend on the Xid alone. In a hash-based collection, two holders with the same Xid are therefore
 * one entry, whatever their lock types or flags.
 */
package com.norsanor.ibo.core.services.impl.server.lock.core;

import com.norsanor.ibo.D;

import javax.transaction.xa.Xid;

public class LockByPCHolder {

    public LockByPCHolder(Xid xid, int lockType) {

        this.xid = xid;
        this.lockType = lockType;


        if (xid != null) {
            // The hash is fixed here from the initial Xid and is not recomputed when setXid later
            // replaces the Xid.
            hashCode = xid.hashCode();
        }
        else {
            // A null Xid gets hash 0. When lock debugging is on, it is also logged as an error
            // together with the current stack trace.
            hashCode = 0;
            if (D.debugIBO_LOCK) {
                D.error("IBO.LOCK", this+".Constructor: LockHolder with XID NULL created" + new Exception().fillInStackTrace());
            }
        }

    }

    /**
     * Whether this lock remains in lockByPC.holder list because another transaction
     * is competing for this lock
     */
    private volatile boolean remainedForCandidate = false;
    private Xid xid;
    private int lockType;
    private int hashCode;



    public Xid getXid() {
        return xid;
    }

    public void setXid(Xid newXid) {
        xid = newXid;
    }

    public void setLockType(int newLockType) {
        lockType = newLockType;
    }

    public int getLockType() {
        return lockType;
    }

    public boolean equals(Object o) {
        // Object.equals is identity, so this shortcut only catches the same instance.
        if (super.equals(o)) {
            return true;
        }

        if (o instanceof LockByPCHolder) {
            LockByPCHolder other = (LockByPCHolder) o;
            // Only the Xids are compared; lock type and the candidate flag play no part in
            // equality.
            if (other.xid.equals(xid)) {
                return true;
            }
        }

        return false;
    }

    public int hashCode() {
        return hashCode;
    }

    public boolean isRemainedForCandidate() {
        return remainedForCandidate;
    }

    public void setRemainedForCandidate(boolean newRemainedForCandidate) {
        remainedForCandidate = newRemainedForCandidate;
    }

}
