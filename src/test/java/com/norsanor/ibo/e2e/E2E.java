package com.norsanor.ibo.e2e;

import com.norsanor.ibo.client.PersistenceManagerFactoryImpl;
import com.norsanor.ibo.client.PersistenceManagerImpl;
import com.norsanor.ibo.client.impl.ClientSystemImpl;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.conf.impl.ConfigurationServiceImpl;
import com.norsanor.ibo.core.services.ClientSystem;
import com.norsanor.ibo.core.services.impl.server.rm.pool.ibods.IntelliBOPoolConfiguration;
import com.norsanor.ibo.e2e.model.Address;
import com.norsanor.ibo.e2e.model.Customer;
import com.norsanor.ibo.e2e.model.Order;
import com.norsanor.ibo.e2e.model.SpecialOrder;
import com.norsanor.ibo.enhancer.MainCore;
import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.schemagen.SchemaGenerator;
import com.norsanor.tool.context.DefaultToolContext;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.jdo.spi.PersistenceCapable;

import org.apache.log4j.Logger;

/**
 * A small application of the runtime for the end-to-end tests. The first use enhances the classes
 * of e2e.model in place with the enhancer (MainCore) and writes their schema with the schema
 * generator; each fixture then makes a fresh database from that schema and gets its
 * PersistenceManagerFactory from JDOHelper. getPersistenceManager checks the licence first and
 * refuses with IBO#9104, so {@link #pm(PersistenceManagerFactory)} runs what it runs after that
 * check.
 * <p>
 * The database is embedded Derby. The system properties ibo.e2e.url, ibo.e2e.driver, ibo.e2e.user,
 * ibo.e2e.password, ibo.e2e.dbsupport (rules, e.g. dbsupport_postgresql) and ibo.e2e.dbinfo (the
 * DatabaseInfo class) point the tests at another database, whose tables are then dropped and
 * created for each fixture.
 * <p>
 * The model classes must not be loaded before they are enhanced: test classes keep them out of
 * their fields, method signatures and lambdas, and use the helpers here.
 */
public class E2E {

  private static final String MODEL = "com.norsanor.ibo.e2e.model";
  private static final String EXTERNAL_URL = System.getProperty("ibo.e2e.url");
  private static int databases;
  private static final String[][] SCHEMA;

  static {
    File root = classRoot();
    com.norsanor.ibo.enhancer.Parameters enhance = new com.norsanor.ibo.enhancer.Parameters();
    enhance.setSourcePath(root.getPath());
    enhance.setDestinationPath(root.getPath());
    enhance.setIncludePackages(MODEL);
    new MainCore(new DefaultToolContext(Logger.getLogger("com.norsanor.ibo.e2e")) {
      public ClassLoader getClassLoader() {
        // the enhancer loads the model through its own loader, below this one, which keeps the
        // unenhanced classes out of the application's loader
        return new ClassLoader(E2E.class.getClassLoader()) {
          protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (name.startsWith(MODEL + ".")) {
              throw new ClassNotFoundException(name);
            }
            return super.loadClass(name, resolve);
          }
        };
      }
    }, enhance).execute();
    if (!PersistenceCapable.class.isAssignableFrom(Customer.class)) {
      throw new IllegalStateException(MODEL + " was loaded before the enhancer ran");
    }
    SCHEMA = schema(root);
  }

  public final String url;
  public final PersistenceManagerFactoryImpl pmf;

  /** A fresh database and a factory for it from JDOHelper, with the given extra properties. */
  public E2E(String... extraProperties) {
    url = EXTERNAL_URL != null ? EXTERNAL_URL : "jdbc:derby:memory:e2e" + (++databases) + ";create=true";
    try (Connection con = connect(); Statement st = con.createStatement()) {
      for (int i = 0; i < SCHEMA[0].length; i++) {
        try {
          st.execute(SCHEMA[0][i]);
        } catch (SQLException e) {
          // the table is not there yet
        }
      }
      for (int i = 0; i < SCHEMA[1].length; i++) {
        st.execute(SCHEMA[1][i]);
      }
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
    Properties p = new Properties();
    p.put("javax.jdo.PersistenceManagerFactoryClass", PersistenceManagerFactoryImpl.class.getName());
    p.put("javax.jdo.option.ConnectionURL", url);
    p.put("javax.jdo.option.ConnectionDriverName", driver());
    p.put("javax.jdo.option.ConnectionUserName", System.getProperty("ibo.e2e.user", ""));
    p.put("javax.jdo.option.ConnectionPassword", System.getProperty("ibo.e2e.password", ""));
    p.put("com.norsanor.ibo.option.DatabaseSupportClassName", dbInfo());
    for (int i = 0; i < extraProperties.length; i += 2) {
      p.put(extraProperties[i], extraProperties[i + 1]);
    }
    pmf = (PersistenceManagerFactoryImpl) JDOHelper.getPersistenceManagerFactory(p);
  }

  public static String driver() {
    return System.getProperty("ibo.e2e.driver", "org.apache.derby.jdbc.EmbeddedDriver");
  }

  public static String dbInfo() {
    return System.getProperty("ibo.e2e.dbinfo", "com.norsanor.ibo.dbsupport.derby.DerbyDatabaseInfo");
  }

  /**
   * A factory made with setters instead of JDOHelper, for this database, with a pool of at most
   * the given number of managers (waiting up to 10 s for one) and of JDBC connections.
   */
  public PersistenceManagerFactoryImpl pooledFactory(int managers, int connections) {
    PersistenceManagerFactoryImpl f = new PersistenceManagerFactoryImpl();
    f.setConnectionURL(url);
    f.setConnectionDriverName(driver());
    f.setConnectionUserName(System.getProperty("ibo.e2e.user", ""));
    f.setConnectionPassword(System.getProperty("ibo.e2e.password", ""));
    f.setDatabaseSupportClassName(dbInfo());
    f.setMaxPool(managers);
    f.setMsWait(10000);
    IntelliBOPoolConfiguration jdbc = new IntelliBOPoolConfiguration();
    jdbc.setMaximumSize(Integer.valueOf(connections));
    f.setConnectionPoolConfiguration(jdbc);
    return f;
  }

  public PersistenceManager pm() {
    return pm(pmf);
  }

  /**
   * What PersistenceManagerFactoryImpl.getPersistenceManager does after its licence check (less
   * its logging): the first call initialises and seals the factory, then a manager is taken from
   * the factory's pool and given a client system with its own copy of the configuration.
   */
  public static PersistenceManager pm(PersistenceManagerFactory factory) {
    PersistenceManagerFactoryImpl f = (PersistenceManagerFactoryImpl) factory;
    try {
      synchronized (f) {
        if (field("namingService").get(f) == null) {
          call(f, "init");
          field("sealed").setBoolean(f, true);
        }
      }
      if (!((Boolean) call(f, "isValidConnection")).booleanValue()) {
        throw new IllegalStateException("[IBO#1039] invalid connection data");
      }
      PersistenceManagerImpl pm = (PersistenceManagerImpl) call(field("pmPool").get(f), "getManagerFromPool");
      if (pm == null) {
        throw new IllegalStateException("[IBO#1039] please adjust pool size or wait time");
      }
      ConfigurationService master = f.getConfigurationService();
      ConfigurationServiceImpl csi = (ConfigurationServiceImpl) master.clone();
      ClientSystem clientSystem = new ClientSystemImpl(f, pm, csi);
      pm.init(clientSystem);
      clientSystem.getConfigurationService().init(clientSystem.getNamingService());
      pm.setIgnoreCache(master.getQueryConfiguration().isIgnoreCache());
      clientSystem.getConfigurationService().setSystemClassLoader(f.getSystemClassLoader());
      csi.setMode(1);
      return pm;
    } catch (ReflectiveOperationException | CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Ann, 30, of Oslo, with an order A1 of 2 and a special order S1 of 5 at 10% off. */
  public static Customer ann() {
    Customer c = new Customer("Ann", 30, new Address("Oslo"));
    c.getOrders().add(new Order("A1", 2));
    c.getOrders().add(new SpecialOrder("S1", 5, 0.1));
    return c;
  }

  /** Stores the objects in one transaction of a new manager and returns the first one's id. */
  public Object persist(Object... pcs) {
    PersistenceManager pm = pm();
    pm.currentTransaction().begin();
    pm.makePersistentAll(pcs);
    Object oid = pm.getObjectId(pcs[0]);
    pm.currentTransaction().commit();
    pm.close();
    return oid;
  }

  /** The rows of a query through plain JDBC, each row's values joined by blanks. */
  public List rows(String sql) {
    List rows = new ArrayList();
    try (Connection con = connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      int n = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= n; i++) {
          row.append(i > 1 ? " " : "").append(rs.getString(i));
        }
        rows.add(row.toString());
      }
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
    return rows;
  }

  public void close() {
    pmf.close();
    if (EXTERNAL_URL == null) {
      try {
        DriverManager.getConnection(url.replace(";create=true", ";drop=true")).close();
      } catch (SQLException e) {
        // Derby reports the dropped database with an exception
      }
    }
  }

  private Connection connect() throws SQLException {
    return DriverManager.getConnection(url, System.getProperty("ibo.e2e.user", ""),
        System.getProperty("ibo.e2e.password", ""));
  }

  /** drop.sql and create.sql of the schema generator, as statements. */
  private static String[][] schema(File root) {
    try {
      Path dir = Files.createTempDirectory("e2e-schema");
      com.norsanor.ibo.schemagen.Parameters params = new com.norsanor.ibo.schemagen.Parameters();
      params.setSourcePath(root.getPath());
      params.setIncludePackages(MODEL);
      params.setDestinationPath(dir.toString());
      ConnectionConfig cc = new ConnectionConfig("e2e");
      cc.setUrl(EXTERNAL_URL != null ? EXTERNAL_URL : "jdbc:derby:memory:e2e-schema;create=true");
      cc.setDriverClassName(driver());
      cc.setUserName(System.getProperty("ibo.e2e.user"));
      cc.setPassword(System.getProperty("ibo.e2e.password"));
      cc.setSupportBaseName(System.getProperty("ibo.e2e.dbsupport", "dbsupport_derby"));
      params.setConnectionConfiguration(cc);
      SchemaGenerator generator = new SchemaGenerator();
      generator.setConfiguration(params);
      generator.setToolContext(context());
      generator.run();
      return new String[][] {statements(dir.resolve("drop.sql")), statements(dir.resolve("create.sql"))};
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static String[] statements(Path script) throws Exception {
    List list = new ArrayList();
    String[] parts = Files.readString(script).split(";");
    for (int i = 0; i < parts.length; i++) {
      if (!parts[i].isBlank()) {
        list.add(parts[i].trim());
      }
    }
    return (String[]) list.toArray(new String[list.size()]);
  }

  private static DefaultToolContext context() {
    return new DefaultToolContext(Logger.getLogger("com.norsanor.ibo.e2e"));
  }

  /** The class path directory that holds this class and the model. */
  private static File classRoot() {
    try {
      return new File(E2E.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static Field field(String name) throws NoSuchFieldException {
    Field f = PersistenceManagerFactoryImpl.class.getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  private static Object call(Object target, String name) throws ReflectiveOperationException {
    Method m = target.getClass().getDeclaredMethod(name);
    m.setAccessible(true);
    try {
      return m.invoke(target);
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof RuntimeException) {
        throw (RuntimeException) e.getCause();
      }
      throw e;
    }
  }
}
