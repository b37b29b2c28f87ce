/*
 * Runs single verifier test cases directly, outside Main, against an in-memory Derby database
 * filled from example.sql plus two extra tables. run builds Parameters with database checks on, a
 * TestContext over the class mapping metadata of the given class, and a test case created by
 * reflection. It then calls setUp, runTest and tearDown and closes the context, collecting every
 * message. The parameterized test checks the ok path on good input and the expected finding on bad
 * input.
 */
package com.norsanor.ibo.verifier.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsanor.ibo.metadata.jdo.runtime.DefaultRuntimeMetadataProvider;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCClassMappingMetadata;
import com.norsanor.ibo.verifier.Parameters;
import com.norsanor.ibo.verifier.TestContext;
import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.context.AbstractToolContext;

import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Runs each test case of the verifier on one good input (example/good) and one bad input
 * (tests/fixture), with the database checks on. A bad input "Author|hidden" is the good Author hidden
 * from the verifier's class loader, "Author|nodb" the good Author with a database that does not exist,
 * "Edition|notables" the good Edition with a database that has no tables.
 */
class VerifierTestCasesTest {

  /**
   * Shared in-memory database whose tables come from createTables; every input without a |nodb or
   * |notables suffix runs against it.
   */
  private static final String DB = "jdbc:derby:memory:verifiertests";
  private static final String GOOD = "com.norsanor.ibo.verifier.example.good.";
  /**
   * Bad inputs without a | suffix are fixture classes; inputs with a suffix are prefixed with GOOD
   * instead.
   */
  private static final String BAD = "com.norsanor.ibo.verifier.tests.fixture.";

  @BeforeAll
  static void createTables() throws Exception {
    try (Connection con = DriverManager.getConnection(DB + ";create=true");
        Statement st = con.createStatement()) {
      String sql = new String(VerifierTestCasesTest.class.getResourceAsStream(
          "/com/norsanor/ibo/verifier/example/example.sql").readAllBytes(), "UTF-8");
      for (String stmt : sql.replaceAll("(?m)^--.*$", "").split(";")) {
        if (stmt.trim().length() > 0) {
          st.execute(stmt);
        }
      }
      // TFAULTY is the table the findings for Faulty name; TLONER is set up the same way with its
      // own name column.
      st.execute("CREATE TABLE TFAULTY (IBOXFID INTEGER NOT NULL PRIMARY KEY, FNOTE VARCHAR(80))");
      st.execute("CREATE TABLE TLONER (IBOXFID INTEGER NOT NULL PRIMARY KEY, FNAME VARCHAR(40))");
    }
  }

  /**
   * {0} puts the test case name into each run's display name, and ';' separates the four columns
   * of each row.
   */
  @ParameterizedTest(name = "{0}")
  @CsvSource(delimiter = ';', value = {
      "base.JDOClassDefinition; Author; Author|hidden; Class could not be loaded",
      "base.JDOFieldDefinitions; Book; Sparse; Field missing not found in class",
      "base.DefaultTable; Author; Nameless; No default table name specified",
      "base.ApplicationIdentity; Edition; Draft; does not implement java.io.Serializable",
      "misc.ApplicationIdentityKeyClass; Edition; Reprint; uses an object id class which is used also by",
      "misc.DefaultTable; Book; Faulty; no primary key fields found",
      "misc.ElementType; Shelf; Faulty; unexpected collection element type for the field items",
      "misc.ExchangeOperation; Edition; Faulty; class doesn't implement the ExchangeOperation interface",
      "misc.Inheritance; Book; Loner; Subclass not found",
      "misc.OidGenerator; Author; Loner; no objectid generator specified",
      "oid.ObjectIdTypeAndObjectIdGenerator; Author; Faulty; Wrong oid generator class for type DatastoreIdentity",
      "mapping.PrimaryKeyAndMappingType; Edition; Pinned; mapping one-to-one is not supported for a primary key field",
      "mapping.TestFieldMapping; Edition; Faulty; Field FNOTITLE not found in table TFAULTY",
      "mapping.TestFieldCodeMapping; Author; Author|nodb; Connection to database not established",
      "mapping.TestOneToOneMapping; Book; Faulty; Field FNOAUTHOR not found in table TFAULTY",
      "mapping.TestOneToManyMapping; Shelf; Faulty; Field nosuchfield was not found",
      "mapping.TestManyToManyMapping; Shelf; Faulty; Table TNOLOOKUP not found",
      "mapping.TestEnumMapping; Edition; Faulty; NoFactory",
      "mapping.TestVirtualMapping; Edition; Faulty; NoTransfer",
      "mapping.TestAggregatedMapping; Edition; Faulty; Field FNOAMOUNT not found in table TFAULTY",
      "mapping.TestAggregatedCollectionMapping; Edition; Faulty; Field FNOAMOUNT not found in table TPRICE",
      "mapping.TestMultiSrcFieldMapping; Edition; Faulty; NoOperation",
      "strict.InheritanceProvider; Novel; FaultySub; not specified an inheritance provider",
      "strict.ObjectIdGenerator; Novel; FaultySub; overrides ObjectId generator",
      "strict.OrderDFG; Shelf; Faulty; uses the order-by functionality"})
  void goodInputPassesAndBadInputIsReported(String testCase, String good, String bad, String finding)
      throws Exception {
    // Test case names are relative to the verifier.tests package, for example
    // mapping.TestFieldMapping.
    Class tc = Class.forName("com.norsanor.ibo.verifier.tests." + testCase);
    // Good input must give no error or warning and at least one ...ok line; the failure message
    // names the class.
    List found = run(tc, GOOD + good);
    assertEquals(new ArrayList(), problems(found), good);
    assertTrue(found.stream().anyMatch(m -> m.toString().contains("...ok")), "no ok line for " + good);
    // For Author|hidden the input becomes GOOD + Author|hidden, that is the good class under a
    // changed setup; the finding only has to be a substring of some problem.
    List problems = problems(run(tc, (bad.contains("|") ? GOOD : BAD) + bad));
    assertTrue(problems.stream().anyMatch(m -> m.toString().contains(finding)), problems.toString());
  }

  @Test
  void fieldsOfAMissingTableAreReported() throws Exception {
    Class tc = Class.forName("com.norsanor.ibo.verifier.tests.mapping.TestAggregatedMapping");
    // Edition|notables connects to a fresh empty database, so the aggregated column FAMOUNT is
    // reported missing from TEDITION.
    List problems = problems(run(tc, GOOD + "Edition|notables"));
    assertTrue(problems.toString().contains("Field FAMOUNT not found in table TEDITION"), problems.toString());
  }

  @Test
  void anEarlierFailedFieldKeepsTheOkLineAway() throws Exception {
    Class tc = Class.forName("com.norsanor.ibo.verifier.tests.mapping.TestOneToManyMapping");
    // After the failure on nosuchfield the test case must not also report an ...ok line.
    List found = run(tc, BAD + "Faulty");
    assertTrue(problems(found).toString().contains("Field nosuchfield was not found"), found.toString());
    assertTrue(found.stream().noneMatch(m -> m.toString().contains("...ok")), found.toString());
  }

  @Test
  void elementTypeWithTheInterfaceOfItsSuperclassFits() throws Exception {
    // StackInListField runs only testElementType, on Faulty's field books.
    List found = run(StackInListField.class, BAD + "Faulty");
    assertEquals(new ArrayList(), problems(found));
  }

  /** Checks Stack (a List through its superclass Vector) as the element type of Faulty's List field books. */
  static class StackInListField extends com.norsanor.ibo.verifier.tests.mapping.AbstractMappingTest {
    public void runTest() {
      testElementType("StackInListField", ctx.getPCClass(), java.util.Stack.class, "books");
    }
  }

  /** Messages of one test case on one class, run as MainCore.runTest runs it; a thrown VerifierException counts as an error. */
  private static List run(Class testCase, String input) throws Exception {
    // parts[0] is the class name used for the metadata; the suffix matters only through the
    // endsWith checks below.
    String[] parts = input.split("\\|");
    List messages = new ArrayList();
    Parameters params = new Parameters();
    params.setDBTest(true);
    params.setConnectionDriverName("org.apache.derby.iapi.jdbc.AutoloadedDriver");
    // |nodb names a database without create=true, so Derby refuses the connection; |notables
    // creates a separate empty database; every other input uses DB.
    params.setConnectionURL(input.endsWith("|nodb") ? "jdbc:derby:memory:nosuchdb"
        : input.endsWith("|notables") ? "jdbc:derby:memory:verifiernotables;create=true" : DB);
    ClassLoader loader = VerifierTestCasesTest.class.getClassLoader();
    // Metadata is always read through this test's class loader, even for |hidden.
    RuntimeMetadataProvider mp = new DefaultRuntimeMetadataProvider(loader);
    // For |hidden the tool gets a URLClassLoader with no URLs and no parent, so the example class
    // cannot be loaded through it while its metadata still is.
    ClassLoader toolLoader = input.endsWith("|hidden") ? new URLClassLoader(new URL[0], null) : loader;
    TestContext ctx = new TestContext(mp, toolLoader, new AbstractToolContext() {
      public void sendMessage(ToolMessage msg) {
        messages.add(msg);
      }
    }, params);
    // The context is bound to the class mapping of parts[0] before the test case receives it in
    // setUp.
    ctx.init((JDBCClassMappingMetadata) mp.getClassMappingMetadata(parts[0]));
    // A new test case instance per run keeps state from carrying over between runs.
    TestCase test = (TestCase) testCase.getDeclaredConstructor().newInstance();
    try {
      test.setUp(ctx);
      test.runTest();
    } catch (VerifierException e) {
      messages.add(new DefaultToolMessage(ToolMessage.ERROR_MESSAGE, e));
    } finally {
      // tearDown and close run even when the test case throws something other than
      // VerifierException, which then fails the JUnit test.
      test.tearDown();
      ctx.close();
    }
    return messages;
  }

  /** The errors and warnings among the messages, as text. */
  private static List problems(List messages) {
    List problems = new ArrayList();
    for (Object m : messages) {
      ToolMessage msg = (ToolMessage) m;
      if (msg.getType() == ToolMessage.ERROR_MESSAGE || msg.getType() == ToolMessage.WARNING_MESSAGE) {
        problems.add(String.valueOf(msg.getContent()));
      }
    }
    return problems;
  }
}
