/*
 * Runs the class generator against in-memory Derby databases. A one-time setup creates the shared
 * schema and a second database that demands a password. Some tests run the whole tool through
 * runTool and inspect the written .java and .jdo files. Others stop after the scan through scan
 * and inspect the FilesInfoCnt entry of each table. Both routes read connections from the
 * DB_CONFIG resource and a project XML stored beside this class.
 */
package com.norsanor.ibo.classgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.jdo.JDOFatalUserException;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.norsanor.ibo.classgen.utils.RegExpUtil;
import com.norsanor.ibo.core.StringOidHelper;
import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.JDOIdentityType;
import com.norsanor.ibo.metadata.jdo.JDOMetadataFile;
import com.norsanor.tool.ExtendedToolConfiguration;
import com.norsanor.tool.ToolConfigurationFactory;
import com.norsanor.tool.context.DefaultToolContext;

/**
 * The class generator on Derby: CUSTOMER(ID key) and ORDERS(CUSTOMER_ID INTEGER, ORDER_NO VARCHAR
 * key, CUSTOMER_ID referencing CUSTOMER). classgen.Main runs no licence check (its runLicenseCheck is
 * called by nothing), so the tests take the command-line path from AbstractTool.run() on.
 */
class ClassGenTest {

  /**
   * ORDERS has a two-column key whose CUSTOMER_ID is also the foreign key, so one column needs
   * both a key-class field and a mapping. CUSTOMER has a single-column key.
   */
  private static final String SCHEMA[] = {
      "CREATE TABLE CUSTOMER (ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(40), CREATED DATE)",
      "CREATE TABLE ORDERS (CUSTOMER_ID INTEGER NOT NULL, ORDER_NO VARCHAR(20) NOT NULL, AMOUNT DECIMAL(10,2),"
          + " PRIMARY KEY (CUSTOMER_ID, ORDER_NO), FOREIGN KEY (CUSTOMER_ID) REFERENCES CUSTOMER (ID))" };

  /**
   * Classpath resource with the database connections; the wrong-password test picks its derby-auth
   * entry by -dbname.
   */
  private static final String DB_CONFIG = "com/norsanor/ibo/classgen/test-db-config.xml";

  @BeforeAll
  static void createTables() throws Exception {
    // An in-memory database lasts as long as the JVM, so building it once in @BeforeAll serves
    // every test. create=true makes the first connection create it.
    try (Connection c = DriverManager.getConnection("jdbc:derby:memory:classgen;create=true");
        Statement st = c.createStatement()) {
      for (String sql : SCHEMA) st.executeUpdate(sql);
    }
    // Second database for the wrong-password test; its URL carries the user shop with password
    // secret.
    String auth = "jdbc:derby:memory:classgenauth;user=shop;password=secret";
    try (Connection c = DriverManager.getConnection(auth + ";create=true"); Statement st = c.createStatement()) {
      // Defines the user shop with password secret inside this database; the next call makes a
      // login required.
      st.execute("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.user.shop', 'secret')");
      st.execute("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.connection.requireAuthentication', 'true')");
    }
    // the authentication setting takes effect when the database boots again
    assertThrows(SQLException.class, () -> DriverManager.getConnection(auth + ";shutdown=true"));
  }

  /**
   * Turns a resource beside this class into a file-system path, because -c takes a path. The
   * resource must be a plain file, not an entry inside a jar, or the File constructor rejects the
   * URI.
   */
  private static String project(String name) throws Exception {
    return new File(ClassGenTest.class.getResource(name).toURI()).getPath();
  }

  /** What AbstractTool.internalMain does with the arguments, without its System.exit. */
  private static void runTool(String... args) {
    Main main = new Main();
    // The tool context is set first because the configuration factory receives it through
    // getToolContext().
    main.setToolContext(new DefaultToolContext());
    main.setConfiguration(ToolConfigurationFactory.getToolConfigFromCommandLine(
        (ExtendedToolConfiguration) main.createParameterObject(), args, main.getToolContext()));
    // run() throws on failure, which the wrong-password test relies on.
    main.run();
  }

  /** What MainCore.execute does up to the scan. */
  private static FilesInfoCnt[] scan(String projectFile) throws Exception {
    // Loads the database settings, then the project file, through a ProjectContext built on a
    // fresh tool context's class loader. It runs only ClassGenScanner, so tests can inspect its
    // result per table.
    Parameters params = new Parameters();
    params.loadDBConfiguration(DB_CONFIG, null);
    params.setProjectConfigurationFile(project(projectFile));
    DefaultToolContext toolContext = new DefaultToolContext();
    ProjectContext ctx = new ProjectContext(toolContext.getClassLoader(), toolContext, params);
    params.loadProjectConfiguration(ctx);
    return new ClassGenScanner(ctx, params.getConfiguration()).execute();
  }

  /**
   * Linear search by table name; a missing table fails the test with that name as the message.
   */
  private static FilesInfoCnt table(FilesInfoCnt[] infos, String tableName) {
    for (FilesInfoCnt info : infos)
      if (info.getJdoFile().getTableName().equals(tableName)) return info;
    throw new AssertionError(tableName);
  }

  /**
   * Matches getFieldName, which holds the column name, not the property name checked later.
   */
  private static CGJavaProperty field(FilesInfoCnt info, String column) {
    for (CGJavaProperty p : info.getFields())
      if (p.getFieldName().equals(column)) return p;
    throw new AssertionError(column);
  }

  /**
   * The jar or directory a class was loaded from, used to put the runtime library and the JDO API
   * on javac's class path.
   */
  private static String codeSource(Class<?> c) throws Exception {
    return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
  }

  @Test
  void generatedSourcesCompileAndTheJdoFileReadsBack(@TempDir Path out) throws Exception {
    // Full generation into the temporary directory; the package directory com/example/shop follows
    // from shop.xml.
    runTool("-c", project("shop.xml"), "-d", out.toString(), "-dbconfig", DB_CONFIG);

    Path pkg = out.resolve("com/example/shop");
    List<String> sources = new ArrayList<>();
    try (Stream<Path> files = Files.list(pkg)) {
      files.filter(p -> p.toString().endsWith(".java")).forEach(p -> sources.add(p.getFileName().toString()));
    }
    // Files.list has no fixed order, so names are sorted before comparing. ORDERS yields Order
    // plus its key class OrderKey; CUSTOMER yields no key class.
    assertEquals(List.of("Customer.java", "Order.java", "OrderKey.java"), sources.stream().sorted().toList());
    assertTrue(Files.exists(pkg.resolve("Customer.jdo")) && Files.exists(pkg.resolve("Order.jdo")));
    List<String> javac = new ArrayList<>(List.of("-nowarn", "-d", out.resolve("classes").toString(),
        "-cp", codeSource(StringOidHelper.class) + File.pathSeparator + codeSource(JDOFatalUserException.class)));
    sources.forEach(s -> javac.add(pkg.resolve(s).toString()));
    // The generated sources must compile with only the runtime and the JDO API on the class path.
    // javac returns 0 on success, and null streams send its output to the standard streams.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])));

    // The key class holds the two key columns as public int and String fields, and the non-key
    // AMOUNT stays out of it.
    String key = Files.readString(pkg.resolve("OrderKey.java"));
    assertTrue(key.contains("public int customerId;") && key.contains("public String orderNo;"));
    assertFalse(key.contains("AMOUNT"));
    // JDO's newObjectIdInstance gives the key's toString back to its String constructor
    try (URLClassLoader loader = new URLClassLoader(new URL[] { out.resolve("classes").toUri().toURL() },
        getClass().getClassLoader())) {
      // The loader's parent is the test's loader, so runtime classes resolve. Key (7, "A-1")
      // passed through toString and back through the String constructor must equal the original,
      // which also exercises equals.
      Class<?> keyClass = loader.loadClass("com.example.shop.OrderKey");
      Object orderKey = keyClass.getConstructor(int.class, String.class).newInstance(7, "A-1");
      assertEquals(orderKey, keyClass.getConstructor(String.class).newInstance(orderKey.toString()));
    }

    // Reads Order.jdo back from the output root and looks up the class by its full name.
    JDOClass order = new JDOMetadataFile("com.example.shop.Order", out.toFile(), true).getRoot()
        .findClassEntry("com.example.shop.Order");
    assertEquals(JDOIdentityType.APPLICATION, order.getIdentityType());
    assertEquals("OrderKey", order.getObjectIdClass());
    assertEquals("ORDERS", order.getExtension("ssibo", "jdbc").getExtensionValue("ssibo", "table-name"));
    // CUSTOMER_ID is a key field and the foreign key at once; the JDO file maps it as direct to
    // its column with SQL type INTEGER.
    JDOExtension reference = order.getFieldEntry("customerId").getExtension("ssibo", "jdbc").getExtension("ssibo", "mapping");
    assertEquals("direct", reference.getValue());
    assertEquals("CUSTOMER_ID", reference.getExtensionValue("ssibo", "field-name"));
    assertEquals("INTEGER", reference.getExtensionValue("ssibo", "sql-type"));
  }

  @Test
  void classAndPropertyNamesComeFromTableAndColumnsUnlessConfigured() throws Exception {
    // With nothing configured, class and property names copy the table and column names, as
    // CUSTOMER, NAME and ORDER_NO show. Order, com.example and customerId are set in naming.xml.
    FilesInfoCnt[] infos = scan("naming.xml");
    assertEquals(2, infos.length);
    FilesInfoCnt customer = table(infos, "CUSTOMER");
    assertEquals("CUSTOMER", customer.getJavaFile().getClassName());
    assertEquals("gen", customer.getJavaFile().getPackageName());
    assertEquals("NAME", field(customer, "NAME").getPropertyName());

    FilesInfoCnt orders = table(infos, "ORDERS");
    assertEquals("Order", orders.getJavaFile().getClassName());
    assertEquals("com.example", orders.getJavaFile().getPackageName());
    assertEquals("customerId", field(orders, "CUSTOMER_ID").getPropertyName());
    assertEquals("ORDER_NO", field(orders, "ORDER_NO").getPropertyName());
  }

  @Test
  void javaTypesComeFromTheTypeMapOrTheConfiguredSqlType() throws Exception {
    FilesInfoCnt[] infos = scan("naming.xml");
    FilesInfoCnt customer = table(infos, "CUSTOMER");
    // Unconfigured columns go through the type map: INTEGER NOT NULL to int, VARCHAR to String,
    // DATE to java.sql.Date.
    assertEquals("int", field(customer, "ID").getPropertyTypeName());
    assertEquals("String", field(customer, "NAME").getPropertyTypeName());
    assertEquals("java.sql.Date", field(customer, "CREATED").getPropertyTypeName());

    // AMOUNT is DECIMAL(10,2) in the table, so double with Types.DOUBLE can only come from the SQL
    // type set in naming.xml.
    CGJavaProperty amount = field(table(infos, "ORDERS"), "AMOUNT");
    assertEquals("double", amount.getPropertyTypeName());
    assertEquals(Types.DOUBLE, amount.getSqlType());
  }

  @Test
  void keyClassOnlyForApplicationIdentityWithTheKeyColumns() throws Exception {
    FilesInfoCnt[] infos = scan("naming.xml");
    // CUSTOMER gets no key file. ORDERS gets OrderPK in its class's package, and the JDO file
    // names it fully qualified as the object-id class.
    assertNull(table(infos, "CUSTOMER").getPrimaryKeyFile());

    FilesInfoCnt orders = table(infos, "ORDERS");
    assertEquals("OrderPK", orders.getPrimaryKeyFile().getClassName());
    assertEquals("com.example", orders.getPrimaryKeyFile().getPackageName());
    assertEquals("com.example.OrderPK", orders.getJdoFile().getObjectIdClassName());
    // Both columns of the composite key are flagged; the non-key AMOUNT is not.
    assertTrue(field(orders, "CUSTOMER_ID").isPrimaryKey());
    assertTrue(field(orders, "ORDER_NO").isPrimaryKey());
    assertFalse(field(orders, "AMOUNT").isPrimaryKey());
  }

  @Test
  void fieldPatternsOfTheWizardMatchEachLiteralOnce() {
    // A match running past five seconds fails the test. % is the wildcard: %NO% finds NO inside
    // ORDER_NO, %%ID needs ID at the end, which AMOUNT lacks, and %ID%ID needs ID twice, which
    // CUSTOMER_ID has only once.
    assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
      assertTrue(RegExpUtil.matches("%NO%", "ORDER_NO"));
      assertFalse(RegExpUtil.matches("%%ID", "AMOUNT"));
      assertFalse(RegExpUtil.matches("%ID%ID", "CUSTOMER_ID"));
    });
  }

  @Test
  void wizardTakesUserPasswordAndUrlOfTheCommandLine() throws Exception {
    Main main = new Main();
    java.lang.reflect.Field args = Main.class.getDeclaredField("commandLineArgs");
    args.setAccessible(true); // what Main.main stores
    args.set(main, new String[] {"-c", project("shop.xml"), "-dbconfig", DB_CONFIG, "-user", "ann", "-pw", "pw1", "-url", "jdbc:derby:memory:x"});
    main.setToolContext(new DefaultToolContext());
    main.setConfiguration(new Parameters());
    // Building the runtime pane copies user, password and URL from the stored arguments into the
    // Parameters set just before; one assertion checks all three.
    main.getRuntimePane();
    Parameters p = (Parameters) main.getConfiguration();
    assertEquals("ann pw1 jdbc:derby:memory:x", p.getUserName() + " " + p.getPassword() + " " + p.getUrl());
  }

  @Test
  void wrongPasswordEndsTheRunWithTheToolsMessage(@TempDir Path out) throws Exception {
    // -dbname selects the password-protected database and -pw gives the wrong password, so
    // connecting fails. The tool wraps that error in a general ClassgenException whose nested
    // throwable carries the specific message.
    ClassgenException e = assertThrows(ClassgenException.class, () -> runTool("-c", project("shop.xml"),
        "-d", out.toString(), "-dbconfig", DB_CONFIG, "-dbname", "derby-auth", "-pw", "wrong"));
    assertEquals("Class generation failed", e.getMessage());
    assertEquals("Cannot connect to the database", ((ClassgenException) e.getNestedThrowable()).getMessage());
  }
}
