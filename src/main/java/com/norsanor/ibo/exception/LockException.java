/*
 * Extends the project's base exception with three integer lock values (current, upgrade and
 * other), set once by the constructor and read back through one getter each, with no range checks
 * on them.
 */
package com.norsanor.ibo.exception;

import com.norsanor.exception.IBOException;

public class LockException extends IBOException {
    
    private static final long serialVersionUID = -7447773501105210679L;
    private int               currentLock;
    private int               upgradeLock;
    private int               otherLock;

    public LockException(String message, int currentLock, int upgradeLock, int otherLock) {
        super(message);
        this.currentLock = currentLock;
        this.upgradeLock = upgradeLock;
        this.otherLock = otherLock;
    }

    public int getCurrentLock() {
        return currentLock;
    }

    public int getUpgradeLock() {
        return upgradeLock;
    }

    public int getOtherLock() {
        return otherLock;
    }
    
}
