package com.norsanor.util;

/**
 * The <code>ControlledThread</code> offers basic capabilities to control
 * a thread. Such as suspending a thread.
 *
 **/
public class ControlledThread extends Thread {

   /**
     * Set the thread suspended flag to mark that the thread should be
     * suspended. When the monitored class calls <code>checkSuspended()</code>
     * it will be suspended.
     */
    public final void setSuspended(boolean pValue) {
        suspended = pValue;
        if(!pValue) {
            synchronized(this) {
                notifyAll();
            }
        }
    }

   /**
     * Returns whether the thread is marked as suspended.
     */
    public final boolean isSuspended() {
        return suspended;
    }

    /**
     * Check if thread is suspended. If it is suspended wait until it is resumed.
     */
    protected final void checkSuspended() {
        if(suspended) {
            synchronized(this) {
                try {
                    while(suspended) {
                        wait();
                    }
                }
                catch(InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** Marked as volatile to ensure that all threads have access to the same data for
     * this variable (attribute)
     */
    private volatile boolean suspended;

}
