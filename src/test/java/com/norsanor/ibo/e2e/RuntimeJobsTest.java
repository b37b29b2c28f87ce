package com.norsanor.ibo.e2e;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsanor.ibo.client.PersistenceManagerFactoryImpl;
import com.norsanor.ibo.client.PersistenceManagerImpl;
import com.norsanor.ibo.core.services.ClientSystem;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultFieldSegment;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultSetUtilities;
import com.norsanor.ibo.e2e.model.Address;
import com.norsanor.ibo.e2e.model.Customer;
import com.norsanor.ibo.e2e.model.Order;
import com.norsanor.ibo.mapping.ClassMappingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.jdo.JDOException;
import javax.jdo.JDOFatalDataStoreException;
import javax.jdo.JDOFatalUserException;
import javax.jdo.JDOHelper;
import javax.jdo.JDOObjectNotFoundException;
import javax.jdo.PersistenceManager;
import javax.jdo.Query;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The runtime's jobs as an application does them, on the model of e2e.model (see E2E): each test
 * has a fresh database and a factory from JDOHelper.
 */
class RuntimeJobsTest {

  private E2E fx;

  @AfterEach
  void close() {
    if (fx != null) {
      fx.close();
    }
  }

  @Test
  void getPersistenceManagerRefusesWithoutALicence() {
    fx = new E2E();
    JDOFatalUserException refused = assertThrows(JDOFatalUserException.class, () -> fx.pmf.getPersistenceManager());
    assertTrue(refused.getMessage().startsWith("[IBO#9104]"));
  }

  @Test
  void makePersistentStoresTheGraphWithIdsFromTheSequenceTable() {
    fx = new E2E();
    PersistenceManager pm = fx.pm();
    pm.currentTransaction().begin();
    Customer ann = E2E.ann();
    pm.makePersistent(ann);
    assertTrue(JDOHelper.isNew(ann.getAddress()));
    pm.currentTransaction().commit();

    // the sequence table starts at 100 and hands out a block of 10
    assertEquals("-3=101#", String.valueOf(pm.getObjectId(ann)));
    assertEquals(Arrays.asList("default 110"), fx.rows("SELECT FNAME, FKEY FROM TSEQUENCE"));
    assertEquals(Arrays.asList("101 1 Ann 30 102"),
        fx.rows("SELECT IBOXFID, FVERSION, FNAME, FAGE, FTADDRESS_IBOXFID FROM TCUSTOMER"));
    assertEquals(Arrays.asList("102 Oslo"), fx.rows("SELECT IBOXFID, FCITY FROM TADDRESS"));
    assertEquals(Arrays.asList("A1 2 com.norsanor.ibo.e2e.model.Order 101", "S1 5 S 101"),
        fx.rows("SELECT FCODE, FQUANTITY, FTYPE, FTCUSTOMER_IBOXFID FROM TORDER ORDER BY FCODE"));
    assertEquals(Arrays.asList("0.1"), fx.rows("SELECT FDISCOUNT FROM TSPECIALORDER"));
    pm.close();
  }

  @Test
  void getObjectByIdInAnotherManagerGivesTheStoredValues() {
    fx = new E2E();
    Object oid = fx.persist(E2E.ann());

    PersistenceManager pm = fx.pm();
    Customer ann = (Customer) pm.getObjectById(oid, true);
    assertEquals("Ann", ann.getName());
    assertEquals(30, ann.getAge());
    assertEquals("Oslo", ann.getAddress().getCity());
    List codes = new ArrayList();
    for (Iterator it = ann.getOrders().iterator(); it.hasNext();) {
      Object order = it.next();
      codes.add(((Order) order).getCode() + " " + order.getClass().getSimpleName());
    }
    Collections.sort(codes);
    assertEquals(Arrays.asList("A1 Order", "S1 SpecialOrder"), codes);

    Object unknown = pm.newObjectIdInstance(Customer.class, "-3=999#");
    assertThrows(JDOObjectNotFoundException.class, () -> pm.getObjectById(unknown, true));
    pm.close();
  }

  @Test
  void aChangeIsWrittenAtCommitAndARollbackLeavesTheDatabaseAlone() {
    fx = new E2E();
    Object oid = fx.persist(E2E.ann());
    PersistenceManager pm = fx.pm();

    pm.currentTransaction().begin();
    Customer ann = (Customer) pm.getObjectById(oid, true);
    ann.setAge(31);
    pm.currentTransaction().commit();
    assertEquals(Arrays.asList("Ann 31 2"), fx.rows("SELECT FNAME, FAGE, FVERSION FROM TCUSTOMER"));

    pm.currentTransaction().begin();
    ann.setAge(40);
    ann.getAddress().setCity("Bergen");
    pm.currentTransaction().rollback();
    assertEquals(31, ann.getAge());
    assertEquals(Arrays.asList("Ann 31 2"), fx.rows("SELECT FNAME, FAGE, FVERSION FROM TCUSTOMER"));
    assertEquals(Arrays.asList("Oslo"), fx.rows("SELECT FCITY FROM TADDRESS"));
    pm.close();
  }

  @Test
  void aStaleUpdateFailsWithTheOptimisticLockException() {
    fx = new E2E();
    Object oid = fx.persist(E2E.ann());
    PersistenceManager first = fx.pm();
    PersistenceManager second = fx.pm();
    first.currentTransaction().begin();
    second.currentTransaction().begin();
    ((Customer) first.getObjectById(oid, true)).setName("First");
    ((Customer) second.getObjectById(oid, true)).setName("Second");

    first.currentTransaction().commit();
    JDOException failed = assertThrows(JDOException.class, () -> second.currentTransaction().commit());
    Throwable stale = failed;
    while (stale instanceof JDOException && !String.valueOf(stale.getMessage()).startsWith("[IBO#2023]")) {
      stale = ((JDOException) stale).getNestedExceptions() == null ? null : ((JDOException) stale).getNestedExceptions()[0];
    }
    assertTrue(stale instanceof JDOFatalDataStoreException, String.valueOf(failed));
    assertEquals(Arrays.asList("First 2"), fx.rows("SELECT FNAME, FVERSION FROM TCUSTOMER"));
    first.close();
    second.close();
  }

  @Test
  void deletePersistentRemovesTheRowsAndDeletePersistentAllOnlyTheMatches() {
    fx = new E2E();
    Object bob = fx.persist(new Customer("Bob", 40, null), E2E.ann(), new Customer("Cid", 25, null));
    PersistenceManager pm = fx.pm();

    pm.currentTransaction().begin();
    pm.newQuery(Customer.class, "age < 35").deletePersistentAll();
    pm.currentTransaction().commit();
    assertEquals(Arrays.asList("Bob"), fx.rows("SELECT FNAME FROM TCUSTOMER"));

    pm.currentTransaction().begin();
    pm.deletePersistent(pm.getObjectById(bob, true));
    pm.currentTransaction().commit();
    assertEquals(Collections.EMPTY_LIST, fx.rows("SELECT FNAME FROM TCUSTOMER"));
    pm.close();
  }

  @Test
  void jdoqlQueriesFilterByParametersAndReferencesAndOrderOverExtents() {
    fx = new E2E();
    Customer dan = new Customer("Dan", 20, new Address("Oslo"));
    fx.persist(E2E.ann(), new Customer("Bob", 40, new Address("Bergen")), new Customer("Cid", 25, dan.getAddress()), dan,
        new Customer("Eve", 18, null));
    PersistenceManager pm = fx.pm();
    pm.currentTransaction().begin();

    Query query = pm.newQuery(Customer.class, "age >= minAge && address.city == city");
    query.declareParameters("int minAge, String city");
    query.setOrdering("name descending");
    Collection oslo = (Collection) query.execute(Integer.valueOf(21), "Oslo");
    assertEquals(Arrays.asList("Cid", "Ann"), names(oslo));

    // persistent objects as parameters, compared by their datastore ids
    Customer cid = (Customer) oslo.iterator().next();
    Query byId = pm.newQuery(Customer.class, "address == a");
    byId.declareParameters("com.norsanor.ibo.e2e.model.Address a, com.norsanor.ibo.e2e.model.Customer c");
    byId.setOrdering("name ascending");
    assertEquals(Arrays.asList("Cid", "Dan"), names((Collection) byId.execute(cid.getAddress(), cid)));
    byId.setFilter("address != a");
    assertEquals(Arrays.asList("Ann", "Bob"), names((Collection) byId.execute(cid.getAddress(), cid)));
    byId.setFilter("this == c");
    assertEquals(Arrays.asList("Cid"), names((Collection) byId.execute(cid.getAddress(), cid)));
    byId.setFilter("this != c && address == a");
    assertEquals(Arrays.asList("Dan"), names((Collection) byId.execute(cid.getAddress(), cid)));

    Query all = pm.newQuery(pm.getExtent(Order.class, true), "quantity > 1");
    all.setOrdering("code ascending");
    assertEquals(Arrays.asList("A1", "S1"), codes((Collection) all.execute()));
    Query exact = pm.newQuery(pm.getExtent(Order.class, false), "quantity > 1");
    assertEquals(Arrays.asList("A1"), codes((Collection) exact.execute()));
    pm.currentTransaction().commit();
    pm.close();
  }

  @Test
  void theSqlQueryLanguagesRunTheirStatementsWithParameters() {
    fx = new E2E();
    fx.persist(E2E.ann(), new Customer("Bob", 40, null), new Customer("Cid", 25, null));
    PersistenceManager pm = fx.pm();
    pm.currentTransaction().begin();

    Query sql = pm.newQuery("com.norsanor.ibo.query.SQL", null);
    sql.setClass(Customer.class);
    sql.setFilter("SELECT * FROM TCUSTOMER WHERE FAGE > minAge ORDER BY FNAME");
    sql.declareParameters("int minAge");
    assertEquals(Arrays.asList("Ann", "Bob"), names((Collection) sql.execute(Integer.valueOf(26))));

    Query rows = pm.newQuery("com.norsanor.ibo.query.RESULT_SET", null);
    rows.setClass(Customer.class);
    rows.setFilter("SELECT FNAME, FAGE FROM TCUSTOMER WHERE FAGE < maxAge");
    rows.declareParameters("int maxAge");
    Map row = (Map) ((List) rows.execute(Integer.valueOf(30))).get(0);
    assertEquals(Arrays.asList("Cid", "25"), Arrays.asList(String.valueOf(value(row, "FNAME")), String.valueOf(value(row, "FAGE"))));

    Query direct = pm.newQuery("com.norsanor.ibo.query.DIRECT_SQL", null);
    direct.setClass(Customer.class);
    direct.setFilter("UPDATE TCUSTOMER SET FAGE = FAGE + 1 WHERE FAGE > minAge");
    direct.declareParameters("int minAge");
    assertEquals(Integer.valueOf(2), direct.execute(Integer.valueOf(26)));
    pm.currentTransaction().commit();
    assertEquals(Arrays.asList("Ann 31", "Bob 41", "Cid 25"), fx.rows("SELECT FNAME, FAGE FROM TCUSTOMER ORDER BY FNAME"));
    pm.close();
  }

  @Test
  void detachCopyAndAttachCopyCarryTheGraph() {
    fx = new E2E();
    Object oid = fx.persist(E2E.ann());
    PersistenceManager pm = fx.pm();
    pm.currentTransaction().begin();
    Customer detached = (Customer) pm.detachCopy(pm.getObjectById(oid, true));
    pm.currentTransaction().commit();
    pm.close();

    assertTrue(JDOHelper.isDetached(detached));
    detached.setName("Anna");
    detached.getAddress().setCity("Rome");
    ((Order) detached.getOrders().get(0)).setQuantity(9);

    PersistenceManager other = fx.pm();
    other.currentTransaction().begin();
    Customer attached = (Customer) other.makePersistent(detached);
    other.currentTransaction().commit();
    assertTrue(JDOHelper.isPersistent(attached));
    assertEquals(oid, other.getObjectId(attached));
    assertEquals(Arrays.asList("Anna 2"), fx.rows("SELECT FNAME, FVERSION FROM TCUSTOMER"));
    assertEquals(Arrays.asList("Rome"), fx.rows("SELECT FCITY FROM TADDRESS"));
    assertEquals(Arrays.asList("A1 9", "S1 5"), fx.rows("SELECT FCODE, FQUANTITY FROM TORDER ORDER BY FCODE"));
    other.close();
  }

  @Test
  void detachAllOnCommitDetachesWhatTheTransactionUsed() {
    fx = new E2E("javax.jdo.option.DetachAllOnCommit", "true");
    Object oid = fx.persist(E2E.ann());
    PersistenceManager pm = fx.pm();
    pm.currentTransaction().begin();
    Customer ann = (Customer) pm.getObjectById(oid, true);
    assertFalse(JDOHelper.isDetached(ann));
    pm.currentTransaction().commit();
    pm.close();

    assertTrue(JDOHelper.isDetached(ann));
    assertEquals("Ann", ann.getName());
    assertEquals(oid, JDOHelper.getObjectId(ann));
  }

  @Test
  void theSharedCacheServesASecondManagerWithoutASelectAndCarriesUpdates() {
    fx = new E2E("com.norsanor.ibo.option.Logging", "true");
    Object oid = fx.persist(E2E.ann());
    List statements = new ArrayList();
    AppenderSkeleton sqlLog = new AppenderSkeleton() {
      protected void append(LoggingEvent event) {
        statements.add(String.valueOf(event.getMessage()));
      }

      public void close() {
      }

      public boolean requiresLayout() {
        return false;
      }
    };
    Logger.getLogger("IBO.SQL").addAppender(sqlLog);
    try {
      PersistenceManager first = fx.pm();
      PersistenceManager second = fx.pm();
      first.currentTransaction().begin();
      ((Customer) first.getObjectById(oid, false)).setName("Changed");
      first.currentTransaction().commit();
      assertTrue(statements.toString().contains("update TCUSTOMER"), statements.toString());
      statements.clear();

      Customer seen = (Customer) second.getObjectById(oid, false);
      assertEquals("Changed", seen.getName());
      assertEquals(30, seen.getAge());
      assertEquals(Collections.EMPTY_LIST, statements);
      first.close();
      second.close();
    } finally {
      Logger.getLogger("IBO.SQL").removeAppender(sqlLog);
      fx.pmf.setLogging(false);
    }
  }

  @Test
  void thePoolsServeSeveralThreads() throws Exception {
    fx = new E2E();
    PersistenceManagerFactoryImpl pooled = fx.pooledFactory(2, 2);
    Set managers = Collections.synchronizedSet(new HashSet());
    ExecutorService threads = Executors.newFixedThreadPool(6);
    List results = new ArrayList();
    for (int i = 0; i < 12; i++) {
      final int n = i;
      results.add(threads.submit(() -> {
        PersistenceManager pm = E2E.pm(pooled);
        managers.add(pm);
        pm.currentTransaction().begin();
        pm.makePersistent(new Customer("C" + n, n, null));
        pm.currentTransaction().commit();
        pm.currentTransaction().begin();
        Query query = pm.newQuery(Customer.class, "age == n");
        query.declareParameters("int n");
        List found = names((Collection) query.execute(Integer.valueOf(n)));
        pm.currentTransaction().commit();
        pm.close();
        return found;
      }));
    }
    for (int i = 0; i < 12; i++) {
      assertEquals(Arrays.asList("C" + i), ((Future) results.get(i)).get());
    }
    threads.shutdown();
    assertEquals(2, managers.size());
    assertEquals(Arrays.asList("12"), fx.rows("SELECT COUNT(*) FROM TCUSTOMER"));
    pooled.close();
  }

  private static List names(Collection customers) {
    List names = new ArrayList();
    for (Iterator it = customers.iterator(); it.hasNext();) {
      names.add(((Customer) it.next()).getName());
    }
    return names;
  }

  private static List codes(Collection orders) {
    List codes = new ArrayList();
    for (Iterator it = orders.iterator(); it.hasNext();) {
      codes.add(((Order) it.next()).getCode());
    }
    return codes;
  }

  /** A column of a RESULT_SET row; the name's case follows the database. */
  private static Object value(Map row, String column) {
    return row.containsKey(column) ? row.get(column) : row.get(column.toLowerCase());
  }

  @Test
  void aFailedBlockUpdateOfTheSequenceTableIsNotHandedOut() throws Exception {
    fx = new E2E();
    fx.persist(E2E.ann());
    // 101 to 104 are used of the block 101 to 110, and the table refuses the next block
    String user = System.getProperty("ibo.e2e.user", "");
    String password = System.getProperty("ibo.e2e.password", "");
    try (java.sql.Connection con = java.sql.DriverManager.getConnection(fx.url, user, password);
        java.sql.Statement st = con.createStatement()) {
      st.execute("ALTER TABLE TSEQUENCE ADD CONSTRAINT TSEQUENCE_LIMIT CHECK (FKEY <= 110)");
    }
    PersistenceManager pm = fx.pm();
    pm.currentTransaction().begin();
    boolean refused = false;
    try {
      for (int i = 0; i < 7; i++) {
        pm.makePersistent(new Customer("C" + i, i, null));
      }
      pm.currentTransaction().commit();
    } catch (JDOException e) {
      refused = true;
    }
    assertTrue(refused);
    if (pm.currentTransaction().isActive()) {
      pm.currentTransaction().rollback();
    }
    pm.close();
    try (java.sql.Connection con = java.sql.DriverManager.getConnection(fx.url, user, password);
        java.sql.Statement st = con.createStatement()) {
      st.execute("ALTER TABLE TSEQUENCE DROP CONSTRAINT TSEQUENCE_LIMIT");
    }

    // the next id comes from a block that the table has reserved
    fx.persist(new Customer("Bob", 40, null));
    assertEquals(Arrays.asList("default 120"), fx.rows("SELECT FNAME, FKEY FROM TSEQUENCE"));
    assertEquals(Arrays.asList("Bob 111"), fx.rows("SELECT FNAME, IBOXFID FROM TCUSTOMER WHERE FNAME = 'Bob'"));
  }

  @Test
  void aDivisionByANestedDivisionKeepsItsGrouping() {
    fx = new E2E();
    fx.persist(E2E.ann(), new Customer("Bob", 40, null), new Customer("Cid", 25, null));
    PersistenceManager pm = fx.pm();
    pm.currentTransaction().begin();
    Query query = pm.newQuery(Customer.class, "age / (age / 2) == 2");
    query.setOrdering("name ascending");
    assertEquals(Arrays.asList("Ann", "Bob", "Cid"), names((Collection) query.execute()));
    pm.currentTransaction().commit();
    pm.close();
  }

  @Test
  void aQueryMadeFromACompiledQueryRuns() {
    fx = new E2E();
    fx.persist(E2E.ann(), new Customer("Bob", 40, null), new Customer("Cid", 25, null));
    PersistenceManager pm = fx.pm();
    pm.currentTransaction().begin();
    Query compiled = pm.newQuery(Customer.class, "age > 26");
    compiled.setOrdering("name ascending");
    compiled.compile();
    assertEquals(Arrays.asList("Ann", "Bob"), names((Collection) pm.newQuery((Object) compiled).execute()));
    pm.currentTransaction().commit();
    pm.close();
  }

  @Test
  void aNullValueInTheParameterMapReplacesTheValueOfTheRunBefore() {
    fx = new E2E();
    fx.persist(E2E.ann());
    PersistenceManager pm = fx.pm();
    pm.currentTransaction().begin();
    Query query = pm.newQuery("com.norsanor.ibo.query.SQL", null);
    query.setClass(Customer.class);
    query.setFilter("SELECT * FROM TCUSTOMER WHERE FNAME = n");
    query.declareParameters("String n");
    Map values = new java.util.HashMap();
    values.put("n", "Ann");
    assertEquals(Arrays.asList("Ann"), names((Collection) query.executeWithMap(values)));
    values.put("n", null);
    assertEquals(Collections.EMPTY_LIST, names((Collection) query.executeWithMap(values)));
    pm.currentTransaction().commit();
    pm.close();
  }

  @Test
  void anSqlHintIsWrittenBeforeTheColumnsWithASpace() {
    fx = new E2E();
    fx.persist(E2E.ann(), new Customer("Bob", 40, null));
    PersistenceManager pm = fx.pm();
    pm.currentTransaction().begin();
    Query query = pm.newQuery(Customer.class, "age > 35");
    query.addExtension("com.norsanor.ibo.query.option.useDistinct", Boolean.FALSE);
    query.addExtension("com.norsanor.ibo.query.option.sqlHint", "ALL");
    assertEquals(Arrays.asList("Bob"), names((Collection) query.execute()));
    pm.currentTransaction().commit();
    pm.close();
  }

  @Test
  void aQueryWithoutCachedObjectsKeepsTheUncommittedChangeOfAnInstance() {
    fx = new E2E();
    Object oid = fx.persist(E2E.ann());
    PersistenceManager pm = fx.pm();
    pm.currentTransaction().begin();
    Customer ann = (Customer) pm.getObjectById(oid, true);
    ann.setAge(31);
    Query query = pm.newQuery(Customer.class, "name == \"Ann\"");
    query.addExtension("com.norsanor.ibo.query.option.useCachedObjects", Boolean.FALSE);
    Customer found = (Customer) ((Collection) query.execute()).iterator().next();
    assertTrue(found == ann);
    assertEquals(31, found.getAge());
    pm.currentTransaction().commit();
    assertEquals(Arrays.asList("Ann 31 2"), fx.rows("SELECT FNAME, FAGE, FVERSION FROM TCUSTOMER"));
    pm.close();
  }

  @Test
  void anSqlQueryOverTwoTablesReadsTheKeyColumnOfTheQueriedClass() {
    fx = new E2E();
    Object oid = fx.persist(E2E.ann());
    PersistenceManager pm = fx.pm();
    pm.currentTransaction().begin();
    // both tables have IBOXFID; TADDRESS comes first in the row
    Query sql = pm.newQuery("com.norsanor.ibo.query.SQL", null);
    sql.setClass(Customer.class);
    sql.setFilter("SELECT a.*, c.* FROM TADDRESS a, TCUSTOMER c WHERE c.FTADDRESS_IBOXFID = a.IBOXFID");
    Iterator found = ((Collection) sql.execute()).iterator();
    Customer ann = (Customer) found.next();
    assertFalse(found.hasNext());
    assertEquals(oid, pm.getObjectId(ann));
    assertEquals("Ann", ann.getName());
    assertEquals("Oslo", ann.getAddress().getCity());
    pm.currentTransaction().commit();
    pm.close();
  }

  @Test
  void aPlainDateIsBoundAsAQueryParameterOfNoDeclaredSqlType() {
    fx = new E2E();
    fx.persist(E2E.ann(), new Customer("Bob", 40, null));
    PersistenceManager pm = fx.pm();
    pm.currentTransaction().begin();
    try {
      Query sql = pm.newQuery("com.norsanor.ibo.query.SQL", null);
      sql.setClass(Customer.class);
      sql.setFilter("SELECT * FROM TCUSTOMER WHERE FAGE > minAge AND CURRENT_TIMESTAMP > since ORDER BY FNAME");
      // a parameter declared as Object has no SQL type, so the date is bound by its own class
      sql.declareParameters("int minAge, Object since");
      assertEquals(Arrays.asList("Ann", "Bob"), names((Collection) sql.execute(Integer.valueOf(20), new java.util.Date(0))));
    } finally {
      pm.currentTransaction().rollback();
      pm.close();
    }
  }

  @Test
  void aRefusedNontransactionalDeleteLeavesNoTransactionOpen() {
    fx = new E2E("javax.jdo.option.NontransactionalWrite", "true");
    Object oid = fx.persist(E2E.ann());
    // pessimistic locks, as lock-mode "pessimistic" in ibo-config.xml gives
    fx.pmf.getConfigurationService().setLockMode(2);
    PersistenceManager holder = fx.pm();
    PersistenceManager pm = fx.pm();
    holder.currentTransaction().begin();
    holder.deletePersistent(holder.getObjectById(oid, true));
    Object ann = pm.getObjectById(oid, true);
    // the other manager's delete holds the write lock, so this delete is refused
    assertThrows(JDOException.class, () -> pm.deletePersistent(ann));
    assertFalse(pm.currentTransaction().isActive());
    holder.currentTransaction().rollback();
    holder.close();
    pm.close();
  }

  @Test
  void readingARowAtATimeMovesTheCursorOnToTheNextRow() throws Exception {
    fx = new E2E();
    fx.persist(new Customer("Bob", 40, null), new Customer("Cid", 25, null));
    ClientSystem system = ((PersistenceManagerImpl) fx.pm()).getClientSystem();
    ResultSetUtilities rows = new ResultSetUtilities(system.getResourceManager(), system.getMappingService(), null);
    ClassMappingService cms = system.getMappingService().getClassMapping(Customer.class);
    ResultFieldSegment[] noColumns = new ResultFieldSegment[0];
    try (java.sql.Connection con = java.sql.DriverManager.getConnection(fx.url, System.getProperty("ibo.e2e.user", ""),
        System.getProperty("ibo.e2e.password", ""));
        java.sql.Statement st = con.createStatement();
        java.sql.ResultSet rs = st.executeQuery("SELECT FNAME FROM TCUSTOMER ORDER BY FNAME")) {
      rs.next();
      assertFalse(rows.getRawResultSet2(cms, rs, noColumns, null, st).wasLastEntry());
      assertEquals("Cid", rs.getString(1));
      assertTrue(rows.getRawResultSet2(cms, rs, noColumns, null, st).wasLastEntry());
    }
  }

  @Test
  void theFirstReadOfALobColumnOfUnknownTypeConvertsTheLob() throws Exception {
    fx = new E2E();
    // a BLOB table of Derby, read with Derby's ResultSetInfo
    org.junit.jupiter.api.Assumptions.assumeTrue(fx.url.startsWith("jdbc:derby:"));
    try (java.sql.Connection con = java.sql.DriverManager.getConnection(fx.url);
        java.sql.Statement st = con.createStatement()) {
      st.execute("CREATE TABLE TDOC (FDATA BLOB)");
      st.execute("INSERT INTO TDOC VALUES (CAST(X'0102' AS BLOB))");
      try (java.sql.ResultSet rs = st.executeQuery("SELECT FDATA FROM TDOC")) {
        rs.next();
        Object data = new com.norsanor.ibo.dbsupport.derby.DerbyResultSetInfo().getObject(rs, byte[].class, 1, Integer.MAX_VALUE, false);
        assertEquals("[1, 2]", Arrays.toString((byte[]) data));
      }
    }
  }

  /** A statement that writes out the value of each set call, as the driver would read it. */
  private static java.sql.PreparedStatement binds(StringBuilder out) {
    return (java.sql.PreparedStatement) java.lang.reflect.Proxy.newProxyInstance(RuntimeJobsTest.class.getClassLoader(),
        new Class[] {java.sql.PreparedStatement.class}, (p, m, a) -> {
          java.io.StringWriter text = new java.io.StringWriter();
          if (a[1] instanceof java.io.Reader) ((java.io.Reader) a[1]).transferTo(text);
          else if (a[1] instanceof java.io.InputStream) text.write(new String(((java.io.InputStream) a[1]).readAllBytes(), "US-ASCII"));
          else text.write(String.valueOf(a[1]));
          out.append(text).append(' ');
          return null;
        });
  }

  @Test
  void anInformixClobKeepsTheCharactersOfAStringOrReader() throws Exception {
    StringBuilder out = new StringBuilder();
    for (com.norsanor.ibo.jdbc.database.AbstractResultSetInfo info : new com.norsanor.ibo.jdbc.database.AbstractResultSetInfo[] {
        new com.norsanor.ibo.dbsupport.informix93.InformixResultSetInfo(), new com.norsanor.ibo.dbsupport.informix10x.InformixResultSetInfo()}) {
      info.setObject(binds(out), 1, "Gr\u00fc\u00dfe", java.sql.Types.CLOB, null, null);
      info.setObject(binds(out), 1, new java.io.StringReader("Gr\u00fc\u00dfe"), java.sql.Types.CLOB, null, null);
    }
    assertEquals("Gr\u00fc\u00dfe ".repeat(4), out.toString());
  }

  @Test
  void anInformixNumericColumnGetsEveryDigitOfABigInteger() throws Exception {
    StringBuilder out = new StringBuilder();
    java.math.BigInteger big = new java.math.BigInteger("9007199254740993");
    new com.norsanor.ibo.dbsupport.informix93.InformixResultSetInfo().setObject(binds(out), 1, big, java.sql.Types.NUMERIC, null, null);
    new com.norsanor.ibo.dbsupport.informix93.InformixResultSetInfo().setObject(binds(out), 1, big, java.sql.Types.DECIMAL, null, null);
    assertEquals("9007199254740993 9007199254740993 ", out.toString());
  }
}
