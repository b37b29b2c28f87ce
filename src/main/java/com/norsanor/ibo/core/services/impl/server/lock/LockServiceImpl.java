/*
 * Gives one transaction a lock API. init takes the naming service's Xid and looks up the cache,
 * configuration and shared lock manager; after that, each call forwards to the LockManager with
 * that xid. The outcome is then passed to an optional LockResolver, which can veto a lock that
 * succeeded (the previous lock is restored and its exception thrown) or override one that failed
 * (the lock is forced with exceptions suppressed). LockVetoException bypasses the resolver. After
 * close(), every method that calls checkIfClosed throws a runtime exception.
 */
package com.norsanor.ibo.core.services.impl.server.lock;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.LockManager;
import com.norsanor.ibo.core.services.LockService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.lock.LockResolver;
import com.norsanor.ibo.core.services.lock.LockVetoException;
import com.norsanor.ibo.core.services.tx.event.ACIDObservable;
import com.norsanor.ibo.exception.LockException;

import javax.transaction.xa.Xid;

/**
 * @puml J: LockServiceImpl -> LockService: Implements
 */
public class LockServiceImpl implements LockService {

    /**
     * The shared manager looked up in init; all of this service's lock state lives there, keyed by
     * m_xid.
     */
    private LockManager lockManager;

    /**
     * init overwrites this with the manager's resolver, so setLockResolver only takes effect if it
     * is called after init.
     */
    private LockResolver lockResolver;

    private CacheService m_cacheService;
    private ConfigurationService m_configService;

    public void close() {
        m_closed = true;
    }

    public void releaseAllResources() {

    }

    public void setLockResolver(LockResolver resolver) {
        checkIfClosed();

        lockResolver = resolver;
    }

    /**
     * Fixed at init; getCurrentXid returns it, and all calls act for this one transaction.
     */
    private Xid m_xid;

    public void init(NamingService ns) {
        checkIfClosed();

        m_xid = ns.getXid();
        m_cacheService = (CacheService) ns.getService("SERVICE_CACHE");
        m_configService = (ConfigurationService) ns.getService("MANAGER_CONFIG");
        lockManager = (LockManager) ns.getService("MANAGER_LOCK");
        lockResolver = lockManager.getLockResolver();
    }

    /**
     * A null ex means the manager's lock succeeded. If the resolver then throws, the lock is
     * released, currentLock is taken again with exceptions suppressed, and the resolver's
     * exception is thrown. If ex is set and the resolver returns normally, upgradeLock is forced
     * with exceptions suppressed. For example, holding PESSIMISTIC_READ_LOCKED and getting a write
     * lock that the resolver vetoes leaves the object read-locked again.
     */
    protected void callResolver(Object oid, String className, int currentLock, int upgradeLock, LockException ex)
            throws LockException {
        // Worked out before the resolver runs and passed together with the xids holding that lock,
        // so the resolver sees who blocks the request.
        int strongestOtherLock = lockManager.getStrongestOtherLock(oid, className, m_xid);
        if (lockResolver != null) {
            LockException exResolver = null;
            try {
                lockResolver.resolveLock(oid, className, m_cacheService, currentLock, upgradeLock,
                        strongestOtherLock, m_xid, lockManager.getOtherLocks(oid, className, m_xid, strongestOtherLock),
                        ex);
            } catch (LockException ex1) {
                exResolver = ex1;
            }
            if (ex == null) {
                if (exResolver != null) {
                    // OK, since we now have detected that we need a
                    // LockException, we now are allowed to reset the
                    // current lock!
                    lockManager.releaseLock(oid, className, m_xid);
                    lockManager.lockObject(oid, className, currentLock, m_xid, true);
                    throw exResolver;
                }
            } else {
                if (exResolver != null) {
                    throw exResolver;
                }
                // The resolver accepted the failed request, so the requested lock is recorded with
                // exceptions suppressed.
                lockManager.lockObject(oid, className, upgradeLock, m_xid, true);
            }
        } else {
            // Without a resolver a failure propagates unchanged and a success needs no further
            // step.
            if (ex != null) {
                throw ex;
            }
        }
    }

    /**
     * Takes a lock constant directly and skips the configured lock mode. currentLock is read
     * before acquiring so that a veto can restore it.
     */
    public void internalLockObject(Object objectId, String className, int lock) throws LockException {
        checkIfClosed();

        int currentLock = lockManager.getCurrentLock(objectId, className, m_xid);
        try {
            lockManager.lockObject(objectId, className, lock, getCurrentXid(), false);
            callResolver(objectId, className, currentLock, lock, null);
        } catch (LockVetoException ex1) {
            // Caught ahead of LockException so a veto goes straight to the caller and never
            // reaches the resolver.
            throw ex1;
        } catch (LockException ex) {
            callResolver(objectId, className, currentLock, lock, ex);
        }
    }

    public void lockObject(Object objectId, String className, boolean writeLocked) throws LockException {
        checkIfClosed();

        // With the mode set to none, no lock is taken and the resolver is not called.
        int lockMode = m_configService.getLockMode();
        if (lockMode == LockManager.LOCK_MODE_NONE) {
            return;
        }

        Xid _xid = getCurrentXid();
        if (_xid != null) {
            int currentLock = lockManager.getCurrentLock(objectId, className, _xid);
            try {
                lockManager.lockObject(objectId, className, writeLocked, lockMode, _xid, false);
                // translateLock returns the same constant the manager just requested, so the
                // resolver is told what was asked for.
                callResolver(objectId, className, currentLock, lockManager.translateLock(writeLocked, lockMode), null);
            } catch (LockVetoException ex1) {
                throw ex1;
            } catch (LockException ex) {
                callResolver(objectId, className, currentLock, lockManager.translateLock(writeLocked, lockMode), ex);
            }
        }
    }

    /**
     * An IllegalArgumentException from the manager, raised for an unknown or committing
     * transaction or an object already locked, is not a LockException and goes past the resolver.
     */
    public void makeTransactional(Object objectId, String className, boolean writeLock) throws LockException,
            IllegalArgumentException {
        checkIfClosed();

        int lockMode = m_configService.getLockMode();
        if (lockMode == LockManager.LOCK_MODE_NONE) {
            return;
        }

        int currentLock = lockManager.getCurrentLock(objectId, className, m_xid);
        try {
            lockManager.makeTransactional(objectId, className, getCurrentXid(), writeLock, lockMode, false);
            callResolver(objectId, className, currentLock, lockManager.translateLock(writeLock, lockMode), null);
        } catch (LockVetoException ex1) {
            throw ex1;
        } catch (LockException ex) {
            callResolver(objectId, className, currentLock, lockManager.translateLock(writeLock, lockMode), ex);
        }
    }

    public void releaseLock(Object objectId, String className) {
        checkIfClosed();

        // Releasing never consults the resolver.
        lockManager.releaseLock(objectId, className, getCurrentXid());
    }

    public ACIDObservable getObservableRole() {
        checkIfClosed();
        return lockManager.getObservableRole(getCurrentXid());
    }

    private Xid getCurrentXid() {
        return m_xid;
    }

    private void checkIfClosed() {
        if (m_closed) {
            throw ExceptionManager.createRuntimeException("IBO.LOCK", "[IBO#1031]", "LockService");
        }
    }

    /**
     * Set by close() and never cleared, so a closed service cannot be reused.
     */
    private boolean m_closed = false;
}
