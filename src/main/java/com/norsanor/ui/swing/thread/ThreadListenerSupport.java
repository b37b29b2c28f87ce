/*
 * Implemented by objects that let ThreadListener instances register and unregister.
 */
package com.norsanor.ui.swing.thread;

public interface ThreadListenerSupport
{
    void addThreadListener(ThreadListener listener);
    void removeThreadListener(ThreadListener listener);
}
