package com.norsanor.ibo.core.services.impl.server.rm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsanor.ibo.conf.impl.ConfigurationServiceImpl;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.impl.server.rm.pool.XADataSourcePoolHandler;
import com.norsanor.ibo.core.services.impl.server.rm.pool.ibods.IntelliBOPoolConfiguration;
import com.norsanor.ibo.core.services.impl.server.rm.pool.ibods.SynchronizedJDBCWrapper;
import com.norsanor.ibo.core.services.impl.server.tx.ServiceWiring;
import com.norsanor.ibo.core.services.rm.FactoryProperties;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.derby.jdbc.EmbeddedXADataSource;
import org.junit.jupiter.api.Test;

class ResourceManagerImplTest {

  /** A pool of exactly one physical connection. */
  private static IntelliBOPoolConfiguration onePhysicalConnection() {
    return new IntelliBOPoolConfiguration(1, 1, 1, 1, 0, -1);
  }

  private static Connection ntx(ServiceWiring client) {
    return client.rm().getNTXJDBCResource(ServiceWiring.RESOURCE, client.ts(), client.getXid()).getConnection();
  }

  private static Connection tx(ServiceWiring client) {
    return client.rm().getJDBCResource(ServiceWiring.RESOURCE, client.ts(), client.getXid()).getConnection();
  }

  @Test
  void poolHandsOutTakesBackReusesAndClosesOnShutdown() throws Exception {
    ServiceWiring factory = ServiceWiring.factory(new ConfigurationServiceImpl(null), ServiceWiring.derby("rmpool"), onePhysicalConnection());
    ServiceWiring a = factory.client();
    ServiceWiring b = factory.client();

    Connection first = ntx(a);
    Connection physical = first.getMetaData().getConnection();
    assertThrows(RuntimeException.class, () -> ntx(b));

    first.close();
    assertFalse(physical.isClosed());
    Connection second = ntx(b);
    assertNotSame(first, second);
    assertSame(physical, second.getMetaData().getConnection());
    second.close();

    factory.rm().releaseAllResources();
    assertTrue(physical.isClosed());
  }

  @Test
  void connectionGoesBackOnlyWhenTheLastLeaseIsClosed() throws Exception {
    ServiceWiring factory = ServiceWiring.factory(new ConfigurationServiceImpl(null), ServiceWiring.derby("rmlease"), onePhysicalConnection());
    ServiceWiring a = factory.client();
    ServiceWiring b = factory.client();

    Connection lease1 = ntx(a);
    Connection lease2 = ntx(a);
    assertSame(lease1, lease2);
    lease1.close();
    assertThrows(RuntimeException.class, () -> ntx(b));
    lease2.close();
    ntx(b).close();
    factory.rm().releaseAllResources();
  }

  @Test
  void ntxConnectionGoesBackToThePoolWhenTXisUsedAsNTX() throws Exception {
    ConfigurationServiceImpl cs = new ConfigurationServiceImpl(null);
    cs.setUseTXasNTXifNeeded(true);
    ServiceWiring factory = ServiceWiring.factory(cs, ServiceWiring.derby("rmtxasntx"), onePhysicalConnection());
    ntx(factory.client()).close();
    ntx(factory.client()).close();
    factory.rm().releaseAllResources();
  }

  @Test
  void connectionGoesBackToThePoolWhenItsEnlistmentFails() throws Exception {
    ServiceWiring factory = ServiceWiring.factory(new ConfigurationServiceImpl(null), ServiceWiring.derby("rmenlist"), onePhysicalConnection());
    ServiceWiring a = factory.client();
    a.ts().beginTransaction();
    a.ts().getTransaction().setRollbackOnly();
    assertThrows(RuntimeException.class, () -> tx(a));
    a.ts().getTransaction().rollback();

    ServiceWiring b = factory.client();
    b.ts().beginTransaction();
    tx(b).close();
    b.ts().getTransaction().commit();
    factory.rm().releaseAllResources();
  }

  @Test
  void aMinimumRaisedAboveThePoolSizeDoesNotBlockThePool() throws Exception {
    ServiceWiring factory = ServiceWiring.factory(new ConfigurationServiceImpl(null), ServiceWiring.derby("rmraise"), new IntelliBOPoolConfiguration(1, 3, 1, 1, 0, 0));
    Connection first = ntx(factory.client());
    factory.rm().setPoolConfiguration(ServiceWiring.RESOURCE, new IntelliBOPoolConfiguration(3, 3, 1, 1, 0, 0));
    first.close();
    assertTimeoutPreemptively(Duration.ofSeconds(20), () -> ntx(factory.client()).close());
    factory.rm().releaseAllResources();
  }

  @Test
  void poolReusePriorRollbackDecidesWhetherUncommittedWorkSurvivesTheReturnToThePool() throws Exception {
    assertFalse(rowSurvivesReturnToPool(null, "rmprior1"));
    assertTrue(rowSurvivesReturnToPool(Boolean.FALSE, "rmprior2"));
  }

  private static boolean rowSurvivesReturnToPool(Boolean poolReusePriorRollback, String db) throws Exception {
    FactoryProperties fp = ServiceWiring.derby(db);
    fp.setPoolReusePriorRollback(poolReusePriorRollback);
    ServiceWiring factory = ServiceWiring.factory(new ConfigurationServiceImpl(null), fp, onePhysicalConnection());
    ServiceWiring client = factory.client();
    Connection con = ntx(client);
    con.createStatement().execute("create table T (ID int)");
    con.commit();
    con.createStatement().execute("insert into T values (1)");
    con.close();

    con = ntx(client);
    ResultSet rs = con.createStatement().executeQuery("select count(*) from T");
    rs.next();
    boolean survived = rs.getInt(1) == 1;
    con.close();
    factory.rm().releaseAllResources();
    return survived;
  }

  @Test
  void aCallableStatementOfASynchronizedConnectionWaitsForItsLock() throws Exception {
    IntelliBOPoolConfiguration pool = onePhysicalConnection();
    pool.setSynchronizeJdbcDriver(true);
    ServiceWiring factory = ServiceWiring.factory(new ConfigurationServiceImpl(null), ServiceWiring.derby("rmsynccall"), pool);
    Connection con = ntx(factory.client());
    CallableStatement call = con.prepareCall("VALUES 1");
    // the lock that a call of another thread on the connection holds
    Object synced = con.createStatement().getConnection();
    Method lock = SynchronizedJDBCWrapper.class.getDeclaredMethod("aquireLock");
    Method unlock = SynchronizedJDBCWrapper.class.getDeclaredMethod("releaseLock");
    lock.setAccessible(true);
    unlock.setAccessible(true);
    lock.invoke(synced);
    ExecutorService thread = Executors.newSingleThreadExecutor();
    Future executed = thread.submit(() -> call.execute());
    assertThrows(TimeoutException.class, () -> executed.get(500, TimeUnit.MILLISECONDS));
    unlock.invoke(synced);
    assertEquals(Boolean.TRUE, executed.get(10, TimeUnit.SECONDS));
    thread.shutdown();
    con.close();
    factory.rm().releaseAllResources();
  }

  @Test
  void anXADataSourcePassedAsAnInstanceSupportsTransactions() throws Exception {
    FactoryProperties fp = new FactoryProperties();
    fp.setXaDataSource(new EmbeddedXADataSource());
    XADataSourcePoolHandler pool = new XADataSourcePoolHandler();
    pool.init(fp, null);
    assertTrue(pool.supportsTransactional());
  }
}
