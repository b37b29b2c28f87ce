/*
 * Receives notices about a running thread; each callback is passed that thread.
 */
package com.norsanor.ui.swing.thread;

public interface ThreadListener
{
    void threadStarted(Thread runningThread);
    void threadInteruppted(Thread runningThread);
    void threadHasRun(Thread runningThread);
}
