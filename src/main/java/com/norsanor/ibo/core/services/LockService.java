package com.norsanor.ibo.core.services;

import com.norsanor.ibo.core.services.lock.LockResolver;
import com.norsanor.ibo.core.services.tx.event.ACIDObservable;
import com.norsanor.ibo.exception.LockException;

/**
 * Service to manage the creation of and access to IBO Lock objects in the PM context
 */
public interface LockService extends Service{

    /**
     * lock the given field in the object with the given lock level.
     * @param pcObject the persistent capable instance
     * @param fieldName the name of the locked filed in the object
     * @param lockLevel the lock level
     * @throws LockException lock exception
     */
    void internalLockObject(Object pcObject, String fieldName, int lockLevel) throws LockException;    

    /**
     * lock the given field in the object.
     * @param pcObject the persistent capable instance
     * @param fieldName the name of the locked filed in the object
     * @param isWrite if is write lock
     * @throws LockException lock exception
     */
    void lockObject(Object pcObject, String fieldName, boolean isWrite) throws LockException;    
    /**
     * this is used to make a field lock transactional by escalating current optimistic read locks
     * to a write lock and to lock the field when it does not have a lock at all.
     * @param pcObject the object to be locked
     * @param fieldName the name of the field to be locked
     * @param read was last read
     * @throws LockException lock exception
     * @throws IllegalArgumentException illegal argument
     */
    void makeTransactional(Object pcObject, String fieldName,
            boolean read) throws LockException, IllegalArgumentException;

    /**
     * @param pcObject the object to unlock
     * @param fieldName the field lock to release
     */
    void releaseLock(Object pcObject, String fieldName);
    
    /**
     * 返回观察者类型事务接口类型
     * @return 观察者接口
     */
    ACIDObservable getObservableRole();
    
    /**
     * 设置争用解决器
     * @param resolver 争用解决器
     */
    void setLockResolver(LockResolver resolver);
}
