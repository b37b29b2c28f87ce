/*
 * Tests the referential integrity analyser on tables created in an in-memory Derby database from
 * shop.sql. Each test builds its parameters from a command line and connects the analyser to a
 * tool context that collects message texts. The ordering test calls the private execute step by
 * reflection, then reads the written fkrelations.xml back through StatementSorterConfiguration and
 * checks the insert, update and delete orders and the cycle report. A separate test opens and
 * saves the configuration pane before any configuration exists.
 */
package com.norsanor.ibo.refint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsanor.ibo.conf.impl.StatementSorterConfiguration;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcrefint.RefIntTableDescription;
import com.norsanor.ibo.refint.ui.ConfigPane;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.context.AbstractToolContext;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The analyser on the tables of shop.sql. Its run() validates the licence first and refuses; the
 * ordering is tested behind that check, through the steps run() takes after it.
 */
class RefIntAnalyserTest {

  /**
   * The output directory relative to the test classes directory; it is also the resource path from
   * which the sorter reads the output.
   */
  private static final String OUT = "com/norsanor/ibo/refint/out";

  /**
   * Message texts collected from the analyser, in the order they are sent; the cycle assertions
   * search this list.
   */
  private final List messages = new ArrayList();
  private final AbstractToolContext ctx = new AbstractToolContext() {
    public void sendMessage(ToolMessage msg) {
      messages.add(msg.getContent().toString());
    }
  };

  /**
   * Runs once for the class. The memory database outlives the connection, so the analyser can
   * later reach the same tables through db-config.xml.
   */
  @BeforeAll
  static void createTables() throws Exception {
    try (Connection con = DriverManager.getConnection("jdbc:derby:memory:refintshop;create=true");
        Statement st = con.createStatement()) {
      String sql = new String(RefIntAnalyserTest.class.getResourceAsStream("shop.sql").readAllBytes(), "UTF-8");
      // The (?m) flag lets ^ and $ match at each line, so whole -- comment lines are removed
      // before splitting on semicolons. Empty pieces, such as the one after the last semicolon,
      // are skipped.
      for (String stmt : sql.replaceAll("(?m)^--.*$", "").split(";")) {
        if (stmt.trim().length() > 0) {
          st.execute(stmt);
        }
      }
    }
  }

  @Test
  void runRefusesWithoutLicence() throws Exception {
    // nanoTime makes a directory name that does not exist yet, so the exists check below only
    // shows whether run created it.
    File dir = new File(System.getProperty("java.io.tmpdir"), "refint-refused-" + System.nanoTime());
    RefIntAnalyser analyser = analyser(params(dir));
    RuntimeException ex = assertThrows(RuntimeException.class, analyser::run);
    assertTrue(ex.getMessage().startsWith("License not valid."), ex.getMessage());
    // run throws before anything is written, so the destination directory is never created.
    assertFalse(dir.exists());
  }

  @Test
  void eachTableFollowsTheTablesItRefersToAndCyclesAreReported() throws Exception {
    // fkrelations.xml goes to a directory on the test class path, where the statement sorter reads it
    File classes = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
    Parameters params = params(new File(classes, OUT));
    RefIntAnalyser analyser = analyser(params);
    // Checks the parameters before execute runs, as run would do after its licence check.
    params.checkParameter(ctx);
    Method execute = RefIntAnalyser.class.getDeclaredMethod("execute");
    execute.setAccessible(true);
    // Invoking execute directly takes the steps run would take after its licence check, which
    // refuses in this test environment.
    execute.invoke(analyser);

    Constructor load = StatementSorterConfiguration.class.getDeclaredConstructor(String.class);
    load.setAccessible(true);
    // The constructor that reads a configuration from a resource path is not public. The leading
    // slash makes the path absolute on the class path.
    StatementSorterConfiguration sorter = (StatementSorterConfiguration) load.newInstance("/" + OUT + "/fkrelations.xml");
    // Tables come after the tables they reference, so CUSTOMER comes before ORDERS and ORDERS
    // before ITEM. Delete order is the reverse. PART and SUPPLIER reference each other, so they
    // are left out of all three lists.
    assertEquals("[CUSTOMER, ORDERS, ITEM]", names(sorter.getInsertSequenceList()));
    assertEquals("[CUSTOMER, ORDERS, ITEM]", names(sorter.getUpdateSequenceList()));
    assertEquals("[ITEM, ORDERS, CUSTOMER]", names(sorter.getDeleteSequenceList()));
    assertEquals("APP", ((RefIntTableDescription) sorter.getInsertSequenceList().get(0)).getSchemaName());
    assertTrue(messages.contains("com.norsanor.ibo.refint.RefIntAnalyserException: The following tables caused problems by cyclical referential integrity constraints."), messages.toString());
    // The cyclic tables are reported with their schema-qualified names.
    assertTrue(messages.toString().contains(". APP.PART") && messages.toString().contains(". APP.SUPPLIER"), messages.toString());
  }

  @Test
  void optionsConfirmedBeforeAnyConfigurationAreKept() {
    Main main = new Main();
    ConfigPane pane = new ConfigPane(main);
    pane.initPane();
    pane.savePane();
    // Saving a pane that was initialised with no configuration must still leave a Parameters
    // object, with an empty destination path and not null.
    assertEquals("", ((Parameters) main.getConfiguration()).getDestinationPath());
  }

  private Parameters params(File dest) {
    // Command-line form: the database configuration resource, the database name memory, and the
    // destination directory.
    return (Parameters) new Parameters().fromCommandLine(new String[] {"-dbconfig",
        "com/norsanor/ibo/refint/db-config.xml", "-dbname", "memory", "-d", dest.getPath()}, ctx);
  }

  /** The analyser as Main.executeTool sets it up. */
  private RefIntAnalyser analyser(Parameters params) {
    RefIntAnalyser analyser = new RefIntAnalyser();
    analyser.setToolContext(ctx);
    analyser.setConfiguration(params);
    return analyser;
  }

  /**
   * Joins the table names in list order into a string such as [CUSTOMER, ORDERS, ITEM], so order
   * is part of the comparison.
   */
  private static String names(List tables) {
    List names = new ArrayList();
    for (Object t : tables) {
      names.add(((RefIntTableDescription) t).getTableName());
    }
    return names.toString();
  }
}
