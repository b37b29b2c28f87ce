/*
 * Contract for recording locked objects by class name and id, each with an int lock type, plus a
 * commit-in-progress flag. XidEntries is one class-name/id pair as listed by getEntries.
 */
package com.norsanor.ibo.core.services.impl.server.lock.core;

public interface LockingByXid {

    public void acquireLock(String className, Object id, int lockType);

    public int getLock(String className, Object id);

    public void releaseLocks();

    public void releaseLock(String className, Object id);
    
    public boolean isInCommitProcess();
    public void beginCommitProcess();
    public void beginTransaction();

    public XidEntries[] getEntries();

    public interface XidEntries {

        public String getClassName();

        public Object getId();

    }

}
