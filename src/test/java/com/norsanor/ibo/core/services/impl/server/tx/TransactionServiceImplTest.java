package com.norsanor.ibo.core.services.impl.server.tx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsanor.ibo.conf.impl.ConfigurationServiceImpl;
import com.norsanor.ibo.core.services.TransactionManager;
import com.norsanor.ibo.core.services.impl.generics.timeout.TimeoutThread;
import com.norsanor.ibo.core.services.impl.server.rm.pool.ibods.IntelliBOPoolConfiguration;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import org.apache.derby.jdbc.EmbeddedXADataSource;
import org.junit.jupiter.api.Test;

class TransactionServiceImplTest {

  private static int count(ServiceWiring factory) throws Exception {
    ServiceWiring reader = factory.client();
    Connection con = reader.rm().getNTXJDBCResource(ServiceWiring.RESOURCE, reader.ts(), reader.getXid()).getConnection();
    ResultSet rs = con.createStatement().executeQuery("select count(*) from T");
    rs.next();
    int result = rs.getInt(1);
    con.close();
    return result;
  }

  /** Inserts one row through the transactional connection of a new transaction, then ends it. */
  private static void insertAndEnd(ServiceWiring factory, boolean commit) throws Exception {
    ServiceWiring client = factory.client();
    client.ts().beginTransaction();
    Connection con = client.rm().getJDBCResource(ServiceWiring.RESOURCE, client.ts(), client.getXid()).getConnection();
    con.createStatement().execute("insert into T values (1)");
    con.close();
    if (commit)
      client.ts().getTransaction().commit();
    else
      client.ts().getTransaction().rollback();
  }

  @Test
  void commitAndRollbackReachTheDatabase() throws Exception {
    ServiceWiring factory = ServiceWiring.factory(new ConfigurationServiceImpl(null), ServiceWiring.derby("txend"), new IntelliBOPoolConfiguration());
    ServiceWiring client = factory.client();
    Connection con = client.rm().getNTXJDBCResource(ServiceWiring.RESOURCE, client.ts(), client.getXid()).getConnection();
    con.createStatement().execute("create table T (ID int)");
    con.commit();
    con.close();

    insertAndEnd(factory, true);
    assertEquals(1, count(factory));
    insertAndEnd(factory, false);
    assertEquals(1, count(factory));
    factory.rm().releaseAllResources();
  }

  private static Set timeoutThreads() {
    Set threads = new HashSet();
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if (t instanceof TimeoutThread)
        threads.add(t);
    }
    return threads;
  }

  @Test
  void aRollbackStopsTheTimeoutThreadOfItsTransaction() throws Exception {
    ServiceWiring factory = ServiceWiring.factory(new ConfigurationServiceImpl(null), null, null);
    ((TransactionManager) factory.getService("MANAGER_TRANSACTION")).setTransactionTimeout(600000);
    Set before = timeoutThreads();
    ServiceWiring client = factory.client();
    client.ts().beginTransaction();
    Set started = timeoutThreads();
    started.removeAll(before);
    assertEquals(1, started.size());

    client.ts().getTransaction().rollback();
    Thread timeout = (Thread) started.iterator().next();
    timeout.join(5000);
    assertFalse(timeout.isAlive());
  }

  @Test
  void aSecondConnectionOfAnEnlistedDatabaseIsNotReportedAsEnlisted() throws Exception {
    EmbeddedXADataSource ds = new EmbeddedXADataSource();
    ds.setDatabaseName("memory:txsamerm");
    ds.setCreateDatabase("create");
    ServiceWiring client = ServiceWiring.factory(new ConfigurationServiceImpl(null), null, null).client();
    client.ts().beginTransaction();
    assertTrue(client.ts().getTransaction().enlistResource(ds.getXAConnection().getXAResource()));
    // neither started nor joined, so its work would run outside the transaction
    assertFalse(client.ts().getTransaction().enlistResource(ds.getXAConnection().getXAResource()));
    client.ts().getTransaction().rollback();
  }
}
