/*
 * Callback through which observers receive ACIDEvent notifications.
 */
package com.norsanor.ibo.core.services.tx.event;

public interface ACIDObserver {
    public void receiveEvent(ACIDEvent se);
}
