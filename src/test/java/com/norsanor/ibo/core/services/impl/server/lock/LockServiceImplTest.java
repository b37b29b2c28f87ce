/*
 * Runs two clients of one factory in pessimistic lock mode and checks how their lock services
 * treat the same object. A write lock refuses the other transaction until commit, and read locks
 * are shared but block an upgrade until rollback. A resolver that returns normally lets a refused
 * lock through. ServiceWiring supplies the factory and client contexts, and each client gets its
 * own lock service and a begun transaction.
 */
package com.norsanor.ibo.core.services.impl.server.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.conf.impl.ConfigurationServiceImpl;
import com.norsanor.ibo.core.services.LockManager;
import com.norsanor.ibo.core.services.LockService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.Service;
import com.norsanor.ibo.core.services.impl.server.tx.ServiceWiring;
import com.norsanor.ibo.exception.LockException;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class LockServiceImplTest {

  private static final String CLASS = "com.example.Order";
  private static final Object OID = "7";

  private static ServiceWiring factory(int lockMode) {
    ConfigurationServiceImpl cs = new ConfigurationServiceImpl(null);
    cs.setLockMode(lockMode);
    return ServiceWiring.factory(cs, null, null);
  }

  /** A client with its lock service and a running transaction. */
  private static ServiceWiring client(ServiceWiring factory) throws Exception {
    ServiceWiring client = factory.client();
    // Registers under SERVICE_CACHE a CacheService proxy whose every method returns null, so no
    // real cache takes part.
    client.registerService(NamingService.CONTEXT_CLIENT, "SERVICE_CACHE", (CacheService) Proxy.newProxyInstance(
        CacheService.class.getClassLoader(), new Class[] { CacheService.class }, (p, m, a) -> null));
    Service ls = new LockServiceImpl();
    // The lock service is initialised with the client wiring, registered, and a transaction begun;
    // the later tests show commit and rollback releasing the locks taken in it.
    ls.init(client);
    client.registerService(NamingService.CONTEXT_CLIENT, "SERVICE_LOCK", ls);
    client.ts().beginTransaction();
    return client;
  }

  private static LockService locks(ServiceWiring client) {
    return (LockService) client.getService("SERVICE_LOCK");
  }

  @Test
  void pessimisticWriteLockRefusesASecondTransactionUntilCommit() throws Exception {
    ServiceWiring factory = factory(LockManager.LOCK_MODE_PESSIMISTIC);
    ServiceWiring a = client(factory);
    ServiceWiring b = client(factory);

    locks(a).lockObject(OID, CLASS, true);
    // b asks only for a read lock; the exception reports that requested level beside the write
    // lock a holds.
    LockException refused = assertThrows(LockException.class, () -> locks(b).lockObject(OID, CLASS, false));
    assertEquals(LockManager.PESSIMISTIC_READ_LOCKED, refused.getUpgradeLock());
    assertEquals(LockManager.PESSIMISTIC_WRITE_LOCKED, refused.getOtherLock());

    // Committing a's transaction releases its write lock, so b's write lock now succeeds.
    a.ts().getTransaction().commit();
    locks(b).lockObject(OID, CLASS, true);
  }

  @Test
  void pessimisticReadLocksAreSharedButKeepOutAWriteLockUntilRollback() throws Exception {
    ServiceWiring factory = factory(LockManager.LOCK_MODE_PESSIMISTIC);
    ServiceWiring a = client(factory);
    ServiceWiring b = client(factory);

    locks(a).lockObject(OID, CLASS, false);
    locks(b).lockObject(OID, CLASS, false);
    // b cannot upgrade its read lock to write while a also holds a read lock; a's rollback
    // releases it as commit would.
    assertThrows(LockException.class, () -> locks(b).lockObject(OID, CLASS, true));

    a.ts().getTransaction().rollback();
    locks(b).lockObject(OID, CLASS, true);
  }

  @Test
  void resolverThatReturnsGrantsTheRefusedLock() throws Exception {
    ServiceWiring factory = factory(LockManager.LOCK_MODE_PESSIMISTIC);
    ServiceWiring a = client(factory);
    ServiceWiring b = client(factory);

    locks(a).lockObject(OID, CLASS, true);
    // The resolver ignores every argument and returns without throwing, which lets b's refused
    // write lock go through; the factory's manager then reports b's transaction as write-locked.
    locks(b).setLockResolver((oid, className, cache, lock, other, max, xid, others, ex) -> { });
    locks(b).lockObject(OID, CLASS, true);
    LockManager manager = (LockManager) factory.getService("MANAGER_LOCK");
    assertEquals(LockManager.PESSIMISTIC_WRITE_LOCKED, manager.getCurrentLock(OID, CLASS, b.getXid()));
  }
}
