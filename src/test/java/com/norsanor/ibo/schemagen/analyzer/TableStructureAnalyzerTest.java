/*
 * Tests that TableStructureAnalyzer turns runtime metadata for four model classes into a map from
 * table name to a list of FieldDescription columns. The assertions cover foreign-key columns for a
 * reference and for a collection, a type column and a separate table for a subclass, a version
 * column, and a column length taken from the metadata. Two helpers find a column by name in a
 * table's list and compare its JDBC type and primary key status.
 */
package com.norsanor.ibo.schemagen.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsanor.ibo.metadata.jdo.runtime.DefaultRuntimeMetadataProvider;
import com.norsanor.ibo.schemagen.cache.TableStructureCache;
import com.norsanor.ibo.schemagen.core.FieldDescription;
import com.norsanor.ibo.schemagen.model.Customer;
import com.norsanor.ibo.schemagen.model.Order;
import com.norsanor.ibo.schemagen.model.OrderItem;
import com.norsanor.ibo.schemagen.model.SpecialOrder;
import com.norsanor.tool.ToolContext;
import com.norsanor.tool.context.DefaultToolContext;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Analyses the classes of schemagen/model/package.jdo, whose tables have the default key IBOXFID. */
class TableStructureAnalyzerTest {

  @Test
  void columnsForReferenceCollectionInheritanceAndVersion() {
    ClassLoader cl = Order.class.getClassLoader();
    ToolContext ctx = new DefaultToolContext();
    // The class names are copied into an ArrayList, so the list passed in can be changed, unlike
    // the fixed-size list from Arrays.asList.
    List classes = new ArrayList(Arrays.asList(Customer.class.getName(), Order.class.getName(),
        SpecialOrder.class.getName(), OrderItem.class.getName()));
    // The metadata provider and the analyser use the same class loader, so the model classes and
    // package.jdo are found the same way.
    Map tables = new TableStructureAnalyzer(ctx, cl, new DefaultRuntimeMetadataProvider(cl, true), classes, false,
        new TableStructureCache(ctx)).getTableStructure();

    // Besides the four class tables, the result also holds TSEQUENCE.
    assertEquals(Set.of("TCUSTOMER", "TORDER", "TSPECIALORDER", "TORDERITEM", "TSEQUENCE"), tables.keySet());
    // the reference and the collection: foreign keys typed like the key they refer to
    assertColumn(tables, "TORDER", "FTCUSTOMER_IBOXFID", Types.INTEGER, FieldDescription.PRIMARY_KEY_STATUS_NO);
    assertColumn(tables, "TORDERITEM", "FTORDER_IBOXFID", Types.INTEGER, FieldDescription.PRIMARY_KEY_STATUS_NO);
    // the subclass: type column in the base table, own table with the key and its own field
    assertColumn(tables, "TORDER", "FTYPE", Types.VARCHAR, FieldDescription.PRIMARY_KEY_STATUS_NO);
    assertColumn(tables, "TSPECIALORDER", "IBOXFID", Types.INTEGER, FieldDescription.PRIMARY_KEY_STATUS_YES);
    // TSPECIALORDER has exactly two columns: its own key IBOXFID and the FDISCOUNT column of the
    // subclass field.
    assertEquals(2, ((List) tables.get("TSPECIALORDER")).size());
    assertEquals("double", column(tables, "TSPECIALORDER", "FDISCOUNT").getJavaType());
    // the version column
    assertColumn(tables, "TORDER", "FVERSION", Types.INTEGER, FieldDescription.PRIMARY_KEY_STATUS_NO);
    assertEquals(40, column(tables, "TORDER", "FCODE").getLength());
  }

  /**
   * The column name is passed as the assertion message, so a failure shows which column did not
   * match.
   */
  private static void assertColumn(Map tables, String table, String name, int jdbcType, int primaryKey) {
    FieldDescription fd = column(tables, table, name);
    assertEquals(jdbcType, fd.getJdbcType(), name);
    assertEquals(primaryKey, fd.getPrimaryKey(), name);
  }

  /**
   * Linear search of the table's column list. A missing column fails with table.column in the
   * message, not with a null pointer.
   */
  private static FieldDescription column(Map tables, String table, String name) {
    for (Object o : (List) tables.get(table)) {
      if (((FieldDescription) o).getFieldName().equals(name)) {
        return (FieldDescription) o;
      }
    }
    throw new AssertionError(table + "." + name + " missing");
  }
}
