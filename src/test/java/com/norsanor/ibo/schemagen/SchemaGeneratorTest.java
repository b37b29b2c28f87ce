/*
 * Runs the schema generator on in-memory Derby databases. Each test first makes a create script,
 * runs it statement by statement, and drops one column. It then runs the generator again in update
 * mode, and the update script must add back only that column. The second test does the same for a
 * class whose table sits in the SHOP schema, with a source path that ends in a separator. Both
 * tests write their scripts into a temporary directory.
 */
package com.norsanor.ibo.schemagen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.schemagen.model.Order;
import com.norsanor.ibo.schemagen.shop.Product;
import com.norsanor.tool.context.DefaultToolContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the generator as schemagen.Main does after its command line is parsed (the licence check of
 * Main is not on that path), for the classes of schemagen/model on an in-memory Derby database.
 */
class SchemaGeneratorTest {

  /**
   * create=true makes the named memory database on first connection. Later connections with the
   * same URL in this JVM see the same tables.
   */
  private static final String URL = "jdbc:derby:memory:schemagen;create=true";

  @TempDir
  Path dir;

  @Test
  void createScriptRunsAndUpdateAddsTheMissingColumnOnly() throws Exception {
    Parameters params = parameters();
    // This first run uses the generator's default modes, and the test then reads its create.sql.
    run(params);
    String create = Files.readString(dir.resolve("create.sql"));
    try (Connection con = DriverManager.getConnection(URL); Statement st = con.createStatement()) {
      // Splitting on semicolons assumes none of them sits inside a string literal in the script.
      // Blank pieces are skipped so no empty statement reaches Derby.
      for (String sql : create.split(";")) {
        if (!sql.isBlank()) {
          st.execute(sql.trim());
        }
      }
      // Removing a column the metadata still maps gives the update run exactly one difference to
      // find.
      st.execute("ALTER TABLE TORDERITEM DROP COLUMN FPRICE");
    }

    params.setCreate(false);
    params.setSelect(false);
    params.setDrop(false);
    // Only update mode stays on, so update.sql holds nothing but the difference.
    params.setUpdate(true);
    run(params);
    // The BigDecimal price column comes back as DECIMAL(19,4).
    assertEquals("ALTER TABLE TORDERITEM ADD COLUMN FPRICE DECIMAL(19,4) ;",
        Files.readString(dir.resolve("update.sql")).trim());
  }

  @Test
  void updateOfATableInASchemaFromASourcePathEndingInASeparator() throws Exception {
    // A separate database, so this test's tables do not mix with those of the first test.
    String url = "jdbc:derby:memory:schemagenshop;create=true";
    Parameters params = parameters();
    params.setConnectionURL(url);
    // The separator at the end of the path must not break how class files are found under it.
    params.setSourcePath(new File(Product.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath() + File.separator);
    params.setIncludePackages("com.norsanor.ibo.schemagen.shop");
    run(params);
    String create = Files.readString(dir.resolve("create.sql"));
    try (Connection con = DriverManager.getConnection(url); Statement st = con.createStatement()) {
      for (String sql : create.split(";")) {
        if (!sql.isBlank()) {
          st.execute(sql.trim());
        }
      }
      // The table is in the SHOP schema, so the statement qualifies it with the schema name.
      st.execute("ALTER TABLE SHOP.TPRODUCT DROP COLUMN FSTOCK");
    }

    params.setCreate(false);
    params.setSelect(false);
    params.setDrop(false);
    params.setUpdate(true);
    run(params);
    // The update keeps the schema qualifier, and an int field becomes INTEGER.
    assertEquals("ALTER TABLE SHOP.TPRODUCT ADD COLUMN FSTOCK INTEGER ;",
        Files.readString(dir.resolve("update.sql")).trim());
  }

  private Parameters parameters() throws Exception {
    Parameters params = new Parameters();
    // The source path is the test classes root, found from the code source of a model class.
    params.setSourcePath(new File(Order.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
    params.setIncludePackages("com.norsanor.ibo.schemagen.model");
    params.setDestinationPath(dir.toString());
    ConnectionConfig cc = new ConnectionConfig("derby");
    cc.setUrl(URL);
    cc.setDriverClassName("org.apache.derby.jdbc.EmbeddedDriver");
    // Driver and support base name for Derby. The URL given here is the default one that tests can
    // override through setConnectionURL.
    cc.setSupportBaseName("dbsupport_derby");
    params.setConnectionConfiguration(cc);
    return params;
  }

  /**
   * A new generator for each call, so the two runs in a test share only the parameters.
   */
  private static void run(Parameters params) {
    SchemaGenerator generator = new SchemaGenerator();
    generator.setConfiguration(params);
    generator.setToolContext(new DefaultToolContext());
    generator.run();
  }
}
