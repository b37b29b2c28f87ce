/*
 * Provides a reentrant lock owned by the calling thread, with a hold count that rises on each
 * nested lock() and falls on each unlock(). Blocked threads wait on a monitor object, which is
 * either the one passed in or the lock itself. The last unlock() wakes one waiter. lock() returns
 * false instead of retrying when its single wait ends without the lock free, or when the wait is
 * interrupted.
 */
package com.norsanor.ibo.core.services.impl.generics;

import com.norsanor.ibo.D;

public class ThreadLock {
  /**
   * Counter for instance numbers, read and incremented under the class monitor so that concurrent
   * constructors get distinct ids.
   */
  private static int lastId = 0;

  private Object     sync          = null;
  private Thread     owner         = null;
  private int        locksHold     = 0;
  /**
   * Counts the threads inside sync.wait. A newcomer that sees this above zero also waits, rather
   * than taking a just-freed lock ahead of them.
   */
  private int        waitingThreads= 0;
  /**
   * Milliseconds passed to Object.wait; 0 means wait until notified.
   */
  private int        timeout       = 0;
  private int        id            = -1;

  public ThreadLock() {
    this(0, null);
  }
  public ThreadLock(int timeout, Object syncObject) {
    super();
    if (timeout < 0) {
      throw new IllegalArgumentException("ThreadLock.<init>: timeout has to be greater or equal to 0");
    }
    if (syncObject != null) {
      sync = syncObject;
    } else {
      sync = this;
    }
    this.timeout = timeout;
    synchronized (ThreadLock.class) {
      id = lastId++;
    }
  }
  public boolean lock() {
    Thread currentThread = Thread.currentThread();
    // An owner re-enters without touching the monitor, so two lock() calls need two unlock() calls
    // before the lock is free.
    if (owner == currentThread) {
      locksHold++;
      return true;
    } else {
      if (D.debugIBO_THREAD) {
        D.debug("IBO.THREAD", currentThread + "\taquiring " + this);
      }
      synchronized (sync) {
        if ((owner != null) || (waitingThreads > 0)) {
          try {
            waitingThreads++;
            if (D.debugIBO_THREAD) {
              D.debug("IBO.THREAD", currentThread + "\twaiting on " + this + " (timeout=" + timeout + ", waiting threads=" + waitingThreads + ")");
            }
            // Waits only once. If the timeout elapses or another thread got the lock first, the
            // owner check below fails and false is returned.
            sync.wait(timeout);

            waitingThreads--;
            if (D.debugIBO_THREAD) {
              D.debug("IBO.THREAD", currentThread + "\tawoke on " + this + " (waiting threads=" + waitingThreads + ")");
            }

          } catch (InterruptedException ie) {
            waitingThreads--;
            if (D.debugIBO_THREAD) {
              D.debug("IBO.THREAD", currentThread + "\tinterrupted while waiting on " + this);
            }
            return false;
          }
        }
        if (owner == null) {
          locksHold = 1;
          owner = currentThread;
          if (D.debugIBO_THREAD) {
            D.debug("IBO.THREAD", currentThread + "\tgot " + this);
          }
          return true;
        } else {
          if (D.debugIBO_THREAD) {
            D.debug("IBO.THREAD", currentThread + "\t " + this + " already occupied by thread " + owner);
          }
          return false;
        }
      } // synchronized (sync)
    }
  }
  public String toString() {
    return "thread lock #" + id;
  }
  public void unlock() {
    Thread currentThread = Thread.currentThread();
    if (owner != currentThread) {
      throw new RuntimeException("Error during unlock: " + "current thread " + currentThread + "is not owner of " + this + ", owner=" + owner);
    }
    // lock counter ...
    locksHold--;

    // 0 locks left ?!
    if (locksHold == 0) {
      if (D.debugIBO_THREAD) {
        D.debug("IBO.THREAD", currentThread + "\tunlocking " + this);
      }
      // notify waiting threads ...
      synchronized (sync) {
        // The owner is cleared inside the monitor, so the woken waiter sees null and takes the
        // lock.
        owner = null;
        if (waitingThreads > 0) {
          if (D.debugIBO_THREAD) {
            D.debug("IBO.THREAD", currentThread + "\tnotifying " + this + " (waiting threads=" + waitingThreads + ")");
          }
          sync.notify();
        }
      }
    }
  }
}
