/*
 * Creates three tables in an in-memory Derby database once for the class, shares that one
 * connection with both tests and closes it after them. The tests read the tables back through
 * DatabaseHelper: one lists tables by name pattern with their fields loaded at once. The other
 * fetches a single table whose fields are only read when asked for.
 */
package com.norsanor.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DatabaseHelperTest {

  private static Connection connection;

  @BeforeAll
  static void createTables() throws Exception {
    connection = DriverManager.getConnection("jdbc:derby:memory:dbhelper;create=true");
    Statement st = connection.createStatement();
    st.executeUpdate("CREATE TABLE ORDERS (ID INTEGER NOT NULL PRIMARY KEY, NOTE VARCHAR(40), NUM DECIMAL(10,2))");
    // ORDER_LINE used as a metadata name pattern would also match ORDERXLINE, since _ stands for
    // any one character; the name check on the result of getTable relies on this table existing.
    st.executeUpdate("CREATE TABLE ORDERXLINE (ORDER_ID INTEGER NOT NULL, POS INTEGER NOT NULL, PRIMARY KEY (ORDER_ID, POS))");
    st.executeUpdate("CREATE TABLE ORDER_LINE (ORDER_ID INTEGER NOT NULL, POS INTEGER NOT NULL, TEXT VARCHAR(10), PRIMARY KEY (ORDER_ID, POS))");
    st.close();
  }

  @AfterAll
  static void close() throws Exception {
    connection.close();
  }

  @Test
  void tablesWithFieldsLoaded() throws Exception {
    TableDescriptor[] tables = DatabaseHelper.getTables(connection.getMetaData(), "", "APP", "ORDER%", true);
    assertEquals(3, tables.length);
    TableDescriptor orders = null;
    // The search keeps the last match; orders stays null, and the next line throws, if ORDERS is
    // not among the results.
    for (int i = 0; i < tables.length; i++)
      if (tables[i].getName().equals("ORDERS")) orders = tables[i];
    assertEquals("APP", orders.getSchema());
    FieldDescriptor[] fields = orders.getFields();
    assertEquals(3, fields.length);
    assertEquals("ID", fields[0].getName());
    assertEquals(Types.INTEGER, fields[0].getSQLType());
    assertTrue(fields[0].isPrimaryKey());
    assertEquals("VARCHAR", fields[1].getTypeName());
    assertFalse(fields[1].isPrimaryKey());
    assertEquals(Types.DECIMAL, fields[2].getSQLType());
  }

  @Test
  void singleTableReadsFieldsOnDemand() throws Exception {
    DatabaseMetaData md = connection.getMetaData();
    TableDescriptor line = DatabaseHelper.getTable(md, null, null, "ORDER_LINE", false);
    assertEquals("ORDER_LINE", line.getName());
    assertNull(line.getFields());
    // %_ID needs at least one character before ID, so of the three columns only ORDER_ID matches.
    FieldDescriptor[] keys = line.getFields("%_ID");
    assertEquals(1, keys.length);
    assertTrue(keys[0].isPrimaryKey());
    assertEquals(Types.VARCHAR, line.getField("TEXT").getSQLType());
    assertNull(line.getField("NOPE"));
    assertNull(DatabaseHelper.getTable(md, null, null, "NO_SUCH", false));
    assertTrue(Arrays.asList(DatabaseHelper.getSchemas(md)).contains("APP"));
  }
}
