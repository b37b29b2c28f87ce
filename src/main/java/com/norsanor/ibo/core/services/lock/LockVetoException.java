/*
 * LockException subtype that a LockResolver throws to refuse a lock; the copy constructor carries
 * over the message and all three lock levels of an existing LockException.
 */
package com.norsanor.ibo.core.services.lock;

import com.norsanor.ibo.exception.LockException;

public class LockVetoException extends LockException {
    private static final long serialVersionUID = -2119545738425384794L;

    public LockVetoException(String message, int currentLock, int requestedLock, int highestLocksFound) {
        super(message, currentLock, requestedLock, highestLocksFound);
    }

    public LockVetoException(LockException original) {
        super(original.getMessage(),original.getCurrentLock(),original.getUpgradeLock(),original.getOtherLock());
    }
}
