/*
 * Guards callers with one shared ThreadLock created in init(), which must therefore run before
 * lock() or unlock(). Both calls do nothing unless the configuration reports multithreaded mode.
 */
package com.norsanor.ibo.core.services.impl.generics;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.ThreadSynchronizationService;

/**
 * This is the implementation of the service which
 * provides central thread locking methods.
 */
public class ThreadSynchronizationServiceImpl implements ThreadSynchronizationService {
  public ThreadSynchronizationServiceImpl() {
    super();
  }

  public void lock() {
    // The setting is read on every call, so lock and unlock only pair up while it stays unchanged.
    if (configurationService.getMultithreaded()) {
      boolean locked = lock.lock();
      if (!locked) {
        // A refused lock, after an interrupted or fruitless wait, surfaces as a runtime exception.
        throw ExceptionManager.createRuntimeException("IBO.PM", "[IBO#1040]", null);
      }
    }
  }

  public void unlock() {
    if (configurationService.getMultithreaded()) {
      lock.unlock();
    }
  }

  public void close() {
  }

  public void releaseAllResources() {
    // This service does not use any resources.
  }

  public void init(NamingService namingService) {
    configurationService = (ConfigurationService)namingService.getService("MANAGER_CONFIG");
    lock = new ThreadLock();
  }

  private ThreadLock lock;
  private ConfigurationService configurationService;

}
