package com.norsanor.ibo.core.services.impl.generics.timeout;

import com.norsanor.ibo.D;

/**
 * Calls its listener every timeoutMillis until the listener returns false.
 */
public class TimeoutThread extends Thread {

  /** Interrupts the specified thread.
   *
   * @param  t the thread to interrupt, may be null.
   *
   */
  public static void killTimeoutThread(Thread t) {
    // Exceptions from interrupt(), such as SecurityException, are swallowed, so callers need no
    // handling.
    try {
      if (t != null) {
        t.interrupt();
      }
    } catch (Exception e) {
      ;
    }
  }

  public TimeoutThread(TimeoutListener listener, int timeoutMillis) {
    super();
    if (D.debugIBO_CORE) {
      if (listener == null) {
        D.debug("IBO.CORE", this + " <init>: Warning: TimeoutThread without listener created! <check source code for this message>");
      }
    }
    // At least 1 ms between listener calls.
    if (timeoutMillis < 1) {
      throw new IllegalArgumentException("TimeoutThread with timeout " + timeoutMillis + " cannot be created, timeout must be > 0!");
    }
    this.listener = listener;
    this.timeoutMillis = timeoutMillis;
  }

  public void run() {
    // continue to loop as long as timeoutOccured() method of TimeoutListener returns true
    boolean loopAgain = false;
    do {
      try {
        // An interrupt skips the listener call for this round and ends the loop.
        sleep(timeoutMillis);
        if (listener != null) {
          loopAgain = listener.timeoutOccured();
        }
      } catch (InterruptedException e) {
        loopAgain = false;
      }
    } while (loopAgain);
  }

  private TimeoutListener listener;
  private int timeoutMillis;
}
