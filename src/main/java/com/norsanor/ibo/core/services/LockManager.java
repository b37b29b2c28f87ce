package com.norsanor.ibo.core.services;

import com.norsanor.ibo.core.services.lock.LockResolver;
import com.norsanor.ibo.core.services.tx.event.ACIDObservable;
import com.norsanor.ibo.exception.LockException;

import javax.transaction.xa.Xid;

/**
 * Service to manage the creation of and access to IBO Lock objects in the PM context
 */
public interface LockManager extends Service {
    /** not locked state for an object*/
    int NOT_LOCKED = 0;
    /** optimistic read locked state for an object*/
    int OPTIMISTIC_READ_LOCKED = 1;
    /** pessimistic read locked state for an object*/
    int PESSIMISTIC_READ_LOCKED = 2;
    /** optimistic write locked state for an object*/
    int OPTIMISTIC_WRITE_LOCKED = 3;
    /** pessimistic write locked state for an object*/
    int PESSIMISTIC_WRITE_LOCKED = 4;
    /** lock mode: no locks, minimal tracking*/
    int LOCK_MODE_NONE = 0;
    /** lock mode: optimistic locks only */
    int LOCK_MODE_OPTIMISTIC = 1;
    /** lock mode: pessimistic locks (mostly obsolete)*/
    int LOCK_MODE_PESSIMISTIC = 2;

    /**
     * lock the given field in the object.  Whether the lock is optimistic or pessimistic is determined by the Lock Mode.
     * read locks are only set if the Lock Mode is pessimistic.
     * @param pcObject the persistent capable instance
     * @param fieldName the name of the locked filed in the object
     * @param mode the lock mode
     * @param requester the requesting transaction
     * @param lastRead was last read
     * @throws LockException lock exception
     */
    void lockObject(Object pcObject, String fieldName, int mode, Xid requester, boolean lastRead) throws LockException;

    /**
     * lock the given field in the object.  Whether the lock is optimistic or pessimistic is determined by the optimistic flag.
     * read locks are only set if the optimistic flag is false.
     * @param pcObject the persistent capable instance
     * @param fieldName the name of the locked filed in the object
     * @param optimistic is optimistic locking
     * @param mode the lock mode
     * @param requester the requesting transaction
     * @param lastRead was last read
     * @throws LockException lock exception
     */
    void lockObject(Object pcObject, String fieldName, boolean optimistic, int mode, Xid requester, boolean lastRead)
        throws LockException;

    /**
     * this is used to make a field lock transactional by escalating current optimistic read locks
     * to a write lock and to lock the field when it does not have a lock at all.  If the field is
     * not locked, or if it has a visible pessimistic read lock or any visible write lock, and if refresh
     * is true, the object will also be refreshed from the datastore.
     * @param pcObject the object to be locked
     * @param fieldName the name of the field to be locked
     * @param requester the requesting transaction
     * @param read was last read
     * @param mode the lock mode
     * @param refresh need refresh
     * @throws LockException lock exception
     * @throws IllegalArgumentException illegal argument
     */
    void makeTransactional(Object pcObject, String fieldName, Xid requester, boolean read, int mode,
        boolean refresh) throws LockException, IllegalArgumentException;

    /**
     * return the current lock on a field for a specified object
     * @param pcObject pc object
     * @param fieldName the field lock name
     * @param requester the requesting transaction
     * @return int
     */
    int getCurrentLock(Object pcObject, String fieldName, Xid requester);

    /**
     * translates an incoming lock level to one that is appropriate for the current Lock Mode.
     * For instance, if the mode is OPTIMISTIC then READ locks translate to NOT_LOCKED.  If the
     * mode is NONE everything translates to NOT_LOCKED.  Otherwise, write locks are translated
     * to OPTIMISTIC_WRITE_LOCKED.
     * @param isWrite if write locked
     * @param mode lock mode
     * @return int
     */
    int translateLock(boolean isWrite, int mode);

    /**
     * return the other strongest outstanding lock for an object
     * @param pcObject the object
     * @param fieldName the field name in the object
     * @param requester the requesting transaction(optional)
     * @return int
     */
    int getStrongestOtherLock(Object pcObject, String fieldName, Xid requester);

    /**
     * return an array of all other Xids that have a specified type of lock on an object
     * @param pcObject the object to be checked
     * @param fieldName the field name in pcObject
     * @param requester the requesting transaction(optional)
     * @param mode the lock mode
     * @return an array of Xids or null
     */
    Xid[] getOtherLocks(Object pcObject, String fieldName, Xid requester, int mode);

    /**
     * @param pcObject the object to unlock
     * @param fieldName the field lock to release
     * @param requester the requesting transaction
     */
    void releaseLock(Object pcObject, String fieldName, Xid requester);

    /**
     * 返回观察者类型事务接口类型
     * @param transaction 事务接口
     * @return 观察者接口
     */
    ACIDObservable getObservableRole(Xid transaction);
    
    /**
     * 设置争用解决器
     * @param resolver 争用解决器
     */
    void setLockResolver(LockResolver resolver);
    
    /**
     * 返回争用解决器
     * @return 争用解决器
     */
    LockResolver getLockResolver();
}
