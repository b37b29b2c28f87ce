/*
 * Runs the verifier's Main end to end, with its messages collected instead of printed.
 * createTables loads example.sql once into an in-memory Derby database. verify builds the
 * configuration through Parameters.fromCommandLine, runs Main and requires Verifier finished. as
 * the last message. problems keeps only the contents of errors and warnings. The good examples
 * must give no problem and the bad ones exactly two, in a fixed order.
 */
package com.norsanor.ibo.verifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsanor.message.ToolMessage;
import com.norsanor.tool.ToolParameter;
import com.norsanor.tool.context.AbstractToolContext;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The verifier as its command line runs it (Main.main minus System.exit), on the example classes and
 * the database of example.sql.
 */
class VerifierMainTest {

  /**
   * Classpath folder of the examples; the leading slash is cut off where it is passed as
   * -dbconfig.
   */
  private static final String EXAMPLE = "/com/norsanor/ibo/verifier/example/";

  @BeforeAll
  static void createTables() throws Exception {
    // create=true makes the in-memory database on the first connection.
    try (Connection con = DriverManager.getConnection("jdbc:derby:memory:verifierexample;create=true");
        Statement st = con.createStatement()) {
      String sql = new String(VerifierMainTest.class.getResourceAsStream(EXAMPLE + "example.sql").readAllBytes(), "UTF-8");
      // Comment lines starting with -- are removed before splitting on semicolons, and blank
      // pieces such as the one after the last semicolon are skipped.
      for (String stmt : sql.replaceAll("(?m)^--.*$", "").split(";")) {
        if (stmt.trim().length() > 0) {
          st.execute(stmt);
        }
      }
    }
  }

  @Test
  void exampleClassesHaveNoError() throws Exception {
    List messages = verify("good");
    assertEquals(new ArrayList(), problems(messages));
    // Besides the absence of problems, an ok line for Edition's field mapping test shows that the
    // checks actually ran.
    assertTrue(messages.toString().contains("[com.norsanor.ibo.verifier.example.good.Edition] TestFieldMapping ...ok"));
  }

  @Test
  void missingColumnAndMissingClassAreReported() throws Exception {
    List problems = problems(verify("bad"));
    // The order is fixed: the unloadable Ghost class named in Ghost.jdo comes first, then the
    // missing FTEXT column.
    assertEquals(2, problems.size(), problems.toString());
    assertTrue(problems.get(0).toString().contains("Ghost.jdo"), problems.toString());
    assertTrue(problems.get(0).toString().contains("Class com.norsanor.ibo.verifier.example.bad.Ghost cannot be loaded"));
    assertTrue(problems.get(1).toString().contains("Field FTEXT not found in table TREVIEW"), problems.toString());
  }

  @Test
  void sourcePathIsOfferedAsAStringParameter() {
    ToolParameter p = new Parameters().getToolParameters()[0];
    assertEquals("source-path", p.getParameterName());
    assertEquals(ToolParameter.TYPE_STRING, p.getParameterType());
    p.setValue("target/classes");
  }

  /** Runs the verifier with the README's options on example/good or example/bad. */
  private static List verify(String dir) throws Exception {
    List messages = new ArrayList();
    AbstractToolContext ctx = new AbstractToolContext() {
      public void sendMessage(ToolMessage msg) {
        messages.add(msg);
      }
    };
    File source = new File(VerifierMainTest.class.getResource(EXAMPLE + dir).toURI());
    // The code source of this test class is its class output folder, passed to the verifier as its
    // class path.
    File classes = new File(VerifierMainTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    String[] args = {"-s", source.getPath(), "-cp", classes.getPath(), "-testdb:yes",
        "-dbconfig", EXAMPLE.substring(1) + "db-config.xml", "-dbname", "memory"};
    Main main = new Main();
    main.setToolContext(ctx);
    main.setConfiguration(new Parameters().fromCommandLine(args, ctx));
    main.run();
    // Every run must reach the final message; otherwise the test fails before any problem is
    // examined.
    assertEquals("Verifier finished.", ((ToolMessage) messages.get(messages.size() - 1)).getContent());
    return messages;
  }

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
