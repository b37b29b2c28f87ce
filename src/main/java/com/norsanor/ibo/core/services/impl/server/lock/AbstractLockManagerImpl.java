/*
 * Tracks which transaction holds which lock on which object, keeping two indexes that subclasses
 * supply: per object (LockingByPC, keyed by class name and id) and per transaction (LockingByXid,
 * keyed by Xid). A lock request is turned from a write flag and lock mode into one of four lock
 * constants and recorded in both indexes under this instance's monitor. After that, outside the
 * monitor, an event is fired on the transaction's observable. The object also acts as an
 * XAResource, so init must run to register it with the transaction manager, which then drives
 * start, end, commit and rollback. Once end has marked a transaction, further lock or release
 * calls for it throw IllegalArgumentException. Commit and rollback release every object lock the
 * transaction holds and then call close(xid).
 */
package com.norsanor.ibo.core.services.impl.server.lock;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.LockManager;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.TransactionManager;
import com.norsanor.ibo.core.services.impl.generics.tx.TransactionRegistration;
import com.norsanor.ibo.core.services.impl.server.lock.core.LockingByPC;
import com.norsanor.ibo.core.services.impl.server.lock.core.LockingByXid;
import com.norsanor.ibo.core.services.lock.LockResolver;
import com.norsanor.ibo.exception.LockException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * @puml J: LockManagerImpl -> AbstractLockManagerImpl: Extends
 * @puml J: LockManagerImpl -> LockManager: Implements
 */
public abstract class AbstractLockManagerImpl implements LockManager, XAResource {

    /**
     * Held only so callers such as LockServiceImpl can read it through getLockResolver; nothing in
     * this class consults it.
     */
    private LockResolver lockResolver;

    public void init(NamingService ns) {
        // Registering as an XAResource is what routes transaction completion here; without it,
        // commit and rollback never reach cleanup, and the locks of finished transactions stay
        // recorded.
        TransactionRegistration reg = TransactionRegistration.getInstance((TransactionManager) ns.getService("MANAGER_TRANSACTION"));
        reg.addXAResource(this);
    }

    public void close() {}

    public void releaseAllResources() {}

    /**
     * Called last in cleanup, still inside the monitor, after all of the transaction's object
     * locks have been released.
     */
    protected abstract void close(Xid xid);

    public void setLockResolver(LockResolver lockResolver) {
        this.lockResolver = lockResolver;
    }

    public LockResolver getLockResolver() {
        return this.lockResolver;
    }

    /**
     * A null xid means a virtual transaction and takes no lock. Locking is done on the object side
     * first; if that throws, acquireLock is never called on the transaction side, so the
     * transaction's index gets no entry for this object.
     */
    public void lockObject(Object _id, String _className, int lock, Xid _xid, boolean surpressException)
            throws LockException {
        if (_xid == null) // virtual transaction
        {
            return;
        }
        synchronized (this) {
            LockingByPC _lpc = getLockingByPC(_className, _id, true);
            LockingByXid _lxid = getLockingByXid(_xid, true);
            // Set by end() or cleanup; once a transaction is committing it may not gain new locks.
            if (_lxid.isInCommitProcess()) {
                throw new IllegalArgumentException("This transaction is about to commit: " + _xid);
            }
            try {
                if (D.debugIBO_LOCK) {
                    D.debug("IBO.LOCK", this + ".lockObject: acquiring locking by PC");
                }
                // The count of other locks is used only in debug output; surpressException is
                // handed through to the object-side acquire.
                int _otherLocks = _lpc.acquireLock(_xid, lock, surpressException);
                if (D.debugIBO_LOCK) {
                    D.debug("IBO.LOCK", this + ".lockObject: acquiring locking by XID");
                }
                _lxid.acquireLock(_className, _id, lock);
                if (D.debugIBO_LOCK) {
                    D.debug("IBO.LOCK",
                            this + ".lockObject: successful, className: " + _className
                                    + " id:" + _id + " xid:" + _xid + " other locks:" + _otherLocks);
                }
            } catch (LockException ex) {
                throw ex;
            }
        }

        // Runs only when both acquisitions succeeded, and outside the synchronized block, so
        // listeners do not run while holding the manager's monitor.
        getObservableRole(_xid).fireEvent(_className, _id, null);
    }

    /**
     * Any mode other than LOCK_MODE_NONE and LOCK_MODE_OPTIMISTIC is treated as pessimistic; for
     * example, writeLocked true with an optimistic mode yields OPTIMISTIC_WRITE_LOCKED, and
     * writeLocked false with any other mode yields PESSIMISTIC_READ_LOCKED.
     */
    public void lockObject(Object objectId, String className, boolean writeLocked, int lockMode, Xid virtualXid,
            boolean surpressException) throws LockException {
        if (virtualXid == null) // virtual transaction - no lock allowed
        {
            return;
        }

        if (D.debugIBO_LOCK) {
            D.debug("IBO.LOCK", this + ".lockObject: trying to acquire lock");
        }

        int lock = NOT_LOCKED;

        if (lockMode == LOCK_MODE_NONE) {
            return;
        }

        boolean optimistic = lockMode == LOCK_MODE_OPTIMISTIC; // Default: pessimistic

        if (D.debugIBO_LOCK) {
            D.debug("IBO.LOCK", this + ".lockObject: optimistic=" + optimistic);
        }

        // The four conditions are mutually exclusive and together cover every case, so exactly one
        // of them assigns lock.
        if (writeLocked & optimistic) {
            lock = OPTIMISTIC_WRITE_LOCKED;
        }
        if (writeLocked & !optimistic) {
            lock = PESSIMISTIC_WRITE_LOCKED;
        }
        if (!writeLocked & optimistic) {
            lock = OPTIMISTIC_READ_LOCKED;
        }
        if (!writeLocked & !optimistic) {
            lock = PESSIMISTIC_READ_LOCKED;
        }

        lockObject(objectId, className, lock, virtualXid, surpressException);
    }

    /**
     * Passing false means a query for an object that was never locked returns NOT_LOCKED without
     * adding an entry to the index.
     */
    public int getCurrentLock(Object id, String className, Xid xid) {
        synchronized (this) {
            LockingByPC _lockingByPC = getLockingByPC(className, id, false);
            if (_lockingByPC != null) {
                return _lockingByPC.getCurrentLock(xid);
            } else {
                return NOT_LOCKED;
            }
        }
    }

    /**
     * Uses the same mapping as the lockObject overload but takes no lock; LockServiceImpl calls it
     * to tell the resolver which lock was requested.
     */
    public int translateLock(boolean writeLocked, int lockMode) {
        int lock = NOT_LOCKED;

        if (lockMode == LOCK_MODE_NONE) {
            return lock;
        }

        boolean optimistic = lockMode == LOCK_MODE_OPTIMISTIC; // Default: pessimistic

        if (D.debugIBO_LOCK) {
            D.debug("IBO.LOCK", this + ".lockObject: optimistic=" + optimistic);
        }

        if (writeLocked & optimistic) {
            lock = OPTIMISTIC_WRITE_LOCKED;
        }
        if (writeLocked & !optimistic) {
            lock = PESSIMISTIC_WRITE_LOCKED;
        }
        if (!writeLocked & optimistic) {
            lock = OPTIMISTIC_READ_LOCKED;
        }
        if (!writeLocked & !optimistic) {
            lock = PESSIMISTIC_READ_LOCKED;
        }

        return lock;
    }

    /**
     * Asks the object side for the strongest lock held by transactions other than xid; an unknown
     * object yields NOT_LOCKED.
     */
    public int getStrongestOtherLock(Object id, String className, Xid xid) {
        synchronized (this) {
            LockingByPC _lockingByPC = getLockingByPC(className, id, false);
            if (_lockingByPC != null) {
                return _lockingByPC.getStrongestOtherLock(xid);
            } else {
                return NOT_LOCKED;
            }
        }
    }

    /**
     * Returns null, not an empty array, when the object has no lock record.
     */
    public Xid[] getOtherLocks(Object id, String className, Xid xid, int lockType) {
        synchronized (this) {
            LockingByPC _lockingByPC = getLockingByPC(className, id, false);
            if (_lockingByPC != null) {
                return _lockingByPC.getOtherLocks(xid, lockType);
            } else {
                return null;
            }
        }
    }

    /**
     * Assigns a first lock to an object within a transaction that is already known here. An
     * unknown xid, a committing xid, or an object the transaction already holds with one of the
     * four lock constants each throw IllegalArgumentException.
     */
    public void makeTransactional(Object _id, String _className, Xid _xid, boolean writeLock, int lockMode,
            boolean surpressException) throws LockException, IllegalArgumentException {
        if (_xid == null) {
            return;
        }
        if (lockMode == LOCK_MODE_NONE) {
            return;
        }
        boolean _isOptimistic = lockMode == LOCK_MODE_OPTIMISTIC;
        synchronized (this) {
            LockingByXid _lockingByXid = getLockingByXid(_xid, false);
            if (_lockingByXid == null) // first transaction, not yet cared about
            {
                throw new IllegalArgumentException("This transaction is new to us, so is the pc "
                        + "of class " + _className + " with id " + _id);
            }
            if (_lockingByXid.isInCommitProcess()) {
                throw new IllegalArgumentException("This transaction is about to commit: " + _xid);
            }

            int _requestedLock = NOT_LOCKED;

            int _currentLock = _lockingByXid.getLock(_className, _id);
            switch (_currentLock) { // switch on current lock
                case OPTIMISTIC_READ_LOCKED:
                case PESSIMISTIC_READ_LOCKED:
                case OPTIMISTIC_WRITE_LOCKED:
                case PESSIMISTIC_WRITE_LOCKED:
                    throw new IllegalArgumentException("This pc is not a candidate in transaction " +
                            _xid + ", pc of class " + _className + " " +
                            "with id " + _id);
                default: // NO_LOCK or something non-standard; proceed
                    // New candidate, calculate new lock value
                    if (writeLock) {
                        if (_isOptimistic) {
                            _requestedLock = OPTIMISTIC_WRITE_LOCKED;
                        } else {
                            _requestedLock = PESSIMISTIC_WRITE_LOCKED;
                        }
                    } else {
                        if (_isOptimistic) {
                            _requestedLock = OPTIMISTIC_READ_LOCKED;
                        } else {
                            _requestedLock = PESSIMISTIC_READ_LOCKED;
                        }
                    }

                    // Any earlier entry for this transaction is dropped on both sides before the
                    // new lock is added, so each index keeps at most one entry for the pair; if
                    // the object-side acquire throws, the transaction-side entry is left as it
                    // was.
                    try {
                        LockingByPC _lockingByPC = getLockingByPC(_className, _id, true);
                        _lockingByPC.releaseLock(_xid);
                        int _otherLocks = _lockingByPC.acquireLock(_xid, _requestedLock, surpressException);
                        _lockingByXid.releaseLock(_className, _id);
                        _lockingByXid.acquireLock(_className, _id, _requestedLock);
                        if (D.debugIBO_LOCK) {
                            D.debug("IBO.LOCK",
                                    this + ".makeTransactional: className: " + _className
                                            + " id:" + _id + " xid:" + _xid + " other locks:" + _otherLocks);
                        }
                    } catch (LockException ex) {
                        throw ex;
                    }
            }
        }

        getObservableRole(_xid).fireEvent(_className, _id, null);
    }

    /**
     * Neither index is created on demand; either side may be missing and is then skipped, but a
     * committing transaction still gets IllegalArgumentException.
     */
    public void releaseLock(Object _id, String _className, Xid _xid) {
        if (_xid == null) {
            return;
        }
        synchronized (this) {
            LockingByPC _lpc = getLockingByPC(_className, _id, false);
            LockingByXid _lxid = getLockingByXid(_xid, false);
            if (_lxid != null && _lxid.isInCommitProcess()) {
                throw new IllegalArgumentException("This transaction is about to commit: " + _xid);
            }
            if (_lpc != null) {
                int _otherLocks = _lpc.releaseLock(_xid);
                if (D.debugIBO_LOCK) {
                    D.debug("IBO.LOCK", this + ".makeTransactional: className: "
                            + _className + " id:" + _id + " xid:" + _xid + " other locks:" + _otherLocks);
                }
            }
            if (_lxid != null) {
                _lxid.releaseLock(_className, _id);
            }
        }
    }

    protected abstract LockingByXid getLockingByXid(Xid xid, boolean createIfNotExist);

    protected abstract LockingByPC getLockingByPC(String className, Object id, boolean createIfNotExist);

    protected abstract Xid[] getAllXids();

    protected abstract String getDumpString(Xid calledWithXid);

    /**
     * Commit and rollback both end in cleanup, so the locks are released the same way whatever the
     * outcome; prepare does nothing but return XA_OK.
     */
    @Override
    public void commit(Xid xid, boolean onePhase) throws XAException {
        if (onePhase) // one-phase commit: no separate prepare() call came before
        {
            prepare(xid);
        }
        cleanup(xid);
        if (D.debugIBO_LOCK) {
            D.debug("IBO.LOCK", this + ".commit: xid: " + xid);
        }
    }

    /**
     * The flags argument is ignored; any known transaction is marked as committing, and an unknown
     * xid is ignored.
     */
    @Override
    public void end(Xid xid, int arg1) throws XAException {
        synchronized (this) {
            LockingByXid _lxid = getLockingByXid(xid, false);
            if (_lxid != null) {
                _lxid.beginCommitProcess();
            }
        }
        if (D.debugIBO_LOCK) {
            D.debug("IBO.LOCK", this + ".end: xid: " + xid);
        }
    }

    @Override
    public void forget(Xid xid) throws XAException {
        if (D.debugIBO_LOCK) {
            D.debug("IBO.LOCK", this + ".forget: xid: " + xid);
        }
    }

    @Override
    public int getTransactionTimeout() throws XAException {
        return 0; // no timeout!
    }

    /**
     * Only this very instance counts as the same resource manager.
     */
    @Override
    public boolean isSameRM(XAResource other) throws XAException {
        if (D.debugIBO_LOCK) {
            D.debug("IBO.LOCK", this + ".isSameRM: called");
        }
        // Test whether we are the same or not !!
        if (other == this) {
            return true;
        }
        return false;
    }

    @Override
    public int prepare(Xid xid) throws XAException {
        if (D.debugIBO_LOCK) {
            D.debug("IBO.LOCK", this + ".prepare: xid: " + xid);
        }
        return XAResource.XA_OK;
    }

    /**
     * The flags are ignored; every transaction that still has an entry is returned, whatever its
     * state.
     */
    @Override
    public Xid[] recover(int flags) throws XAException {
        synchronized (this) {
            if (D.debugIBO_LOCK) {
                D.debug("IBO.LOCK", this + ".recover: called");
            }

            return getAllXids();
        }
    }

    @Override
    public void rollback(Xid xid) throws XAException {
        cleanup(xid);
    }

    /**
     * The transaction is marked committing first, then each object it has entries for releases the
     * xid's lock, and then the transaction's own entries are cleared. close(xid) runs even when
     * the xid has no entry.
     */
    private void cleanup(Xid xid) {
        synchronized (this) {
            if (D.debugIBO_LOCK) {
                D.debug("IBO.LOCK", this + ".cleanup: xid: " + xid);
            }
            LockingByXid _lxid = getLockingByXid(xid, false);
            if (_lxid != null) {
                _lxid.beginCommitProcess();
                LockingByXid.XidEntries[] entries = _lxid.getEntries();
                for (int i = 0; i < entries.length; i++) {
                    LockingByPC _lpc = getLockingByPC(entries[i].getClassName(), entries[i].getId(), false);
                    if (_lpc != null) {
                        int _otherLocks = _lpc.releaseLock(xid);
                        if (D.debugIBO_LOCK) {
                            D.debug("IBO.LOCK", this + ".rollback: otherLocks:" + _otherLocks);
                        }
                    }
                }
                _lxid.releaseLocks();
            }
            close(xid);
        }
    }

    @Override
    public boolean setTransactionTimeout(int arg0) throws XAException {
        return false; // Transaction timeout can not be set
    }

    /**
     * Creates the transaction's entry if needed, so later lock calls find it and makeTransactional
     * does not reject the xid as unknown.
     */
    @Override
    public void start(Xid xid, int arg1) throws XAException {
        if (D.debugIBO_LOCK) {
            D.debug("IBO.LOCK", this + ".start: xid: " + xid);
        }
        LockingByXid _lxid = getLockingByXid(xid, true);
        _lxid.beginTransaction();
    }

    /**
     * Taking the monitor keeps both maps from changing while the dump is built.
     */
    public String dumpString(Xid virtualXid) {
        synchronized (this) {
            return getDumpString(virtualXid);
        }
    }
}
