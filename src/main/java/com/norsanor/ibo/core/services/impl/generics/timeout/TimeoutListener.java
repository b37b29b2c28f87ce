package com.norsanor.ibo.core.services.impl.generics.timeout;

/**
 * Callback for TimeoutThread. The return value of each call decides whether the thread keeps
 * running.
 */
public interface TimeoutListener {

  /**
   * Called by the timeout thread when its timeout has elapsed.
   * If it returns <b>true</b> the timeout thread waits for another
   * timeout period and calls this method again.
   * If the method returns <b>false</b> the timeout thread stops.
   */
  boolean timeoutOccured();
}
