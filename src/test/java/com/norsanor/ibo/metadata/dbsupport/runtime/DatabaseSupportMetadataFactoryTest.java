/*
 * Loads the Derby database support metadata by its base name and checks concrete values: database
 * name, type mappings, primary key syntax, a capability and the add-column template. It then
 * checks every type mapping for consistency. Each JDBC mapping must name a database type, VARCHAR
 * must have length 255, and each Java type's database type must match the one its JDBC mapping
 * names.
 */
package com.norsanor.ibo.metadata.dbsupport.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsanor.ibo.metadata.dbsupport.DatabaseTypeMappingInfo;
import com.norsanor.ibo.metadata.dbsupport.JavaTypeMappingInfo;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DatabaseSupportMetadataFactoryTest {

  /**
   * Linear search on the exact Java type name; it returns null when the name is missing, so a
   * lookup of an unknown type makes the caller throw NullPointerException.
   */
  private static JavaTypeMappingInfo javaType(DatabaseSupportMetadata md, String name) {
    JavaTypeMappingInfo[] types = md.getJavaTypes();
    for (int i = 0; i < types.length; i++)
      if (types[i].getJavaTypeName().equals(name))
        return types[i];
    return null;
  }

  @Test
  void derbyTypeForJavaTypeAndPrimaryKeySyntax() throws Exception {
    DatabaseSupportMetadata derby = DatabaseSupportMetadataFactory.createDatabaseSupportMetadata("dbsupport_derby");
    assertEquals("Apache Derby", derby.getDatabaseName());
    assertEquals("BOOLEAN", javaType(derby, "boolean").getDatabaseTypeName());
    assertEquals("VARCHAR", javaType(derby, "java.lang.String").getJdbcTypeName());
    // COL_LIST is the placeholder for the key's column list, both in the syntax and as the column
    // definition.
    assertEquals("PRIMARY KEY (COL_LIST)", derby.getPrimaryKeyConstraints().getMetaSyntax());
    assertEquals("COL_LIST", derby.getPrimaryKeyConstraints().getColumnDefinition());
    assertTrue(derby.getPrimaryKeyConstraints().needsNotNullPrimaryKeys());
    assertFalse(derby.getCapabilityInfo().supportsModifyColumn());
    assertEquals("ALTER TABLE {0} ADD COLUMN {1};", derby.getSqlTemplateInfo().getAddFieldTemplate());
  }

  /**
   * What the schema generator's type mapper relies on: a VARCHAR mapping as its default, a database
   * type in every JDBC mapping, and the JDBC mapping of each Java type naming the same database type.
   */
  @Test
  void everyJavaTypeResolvesToADatabaseType() throws Exception {
    DatabaseSupportMetadata md = DatabaseSupportMetadataFactory.createDatabaseSupportMetadata("dbsupport_derby");
    // Keyed by JDBC type name; if two mappings share a name, the later one replaces the earlier.
    Map byJdbcType = new HashMap();
    DatabaseTypeMappingInfo[] jdbcTypes = md.getJdbcTypes();
    for (int i = 0; i < jdbcTypes.length; i++) {
      // The JDBC type name is the failure message, so a failure names the mapping that has no
      // database type.
      assertNotNull(jdbcTypes[i].getDatabaseTypeName(), jdbcTypes[i].getJdbcTypeName());
      byJdbcType.put(jdbcTypes[i].getJdbcTypeName(), jdbcTypes[i]);
    }
    // VARCHAR's default length is 255.
    assertEquals(255, ((DatabaseTypeMappingInfo) byJdbcType.get("VARCHAR")).getLength());
    JavaTypeMappingInfo[] javaTypes = md.getJavaTypes();
    for (int i = 0; i < javaTypes.length; i++) {
      // A Java type naming a JDBC type that has no mapping gives null here, and the next line then
      // throws NullPointerException instead of failing the assertion.
      DatabaseTypeMappingInfo jdbcType = (DatabaseTypeMappingInfo) byJdbcType.get(javaTypes[i].getJdbcTypeName());
      assertEquals(jdbcType.getDatabaseTypeName(), javaTypes[i].getDatabaseTypeName(), javaTypes[i].getJavaTypeName());
    }
  }
}
