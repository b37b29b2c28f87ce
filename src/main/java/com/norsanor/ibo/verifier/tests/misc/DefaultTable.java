/*
 * Checks that a JDBC class mapping has at least one primary-key mapping stored in the class's
 * default table, and reports an error when it does not. runTest asks findPrimaryKeyField, which
 * first scans the resolved field mappings for primary-key fields with direct mappings and then,
 * only if none matched, the resolved hidden mappings whose intention is primary key. When nothing
 * matched, runTest picks one of two messages depending on whether the default table name is empty.
 * Any exception from the lookups is rethrown wrapped in a VerifierException.
 */
package com.norsanor.ibo.verifier.tests.misc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.DirectMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.HiddenMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.MappingMetadata;
import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.ibo.verifier.tests.AbstractTestCase;
import com.norsanor.util.StringUtils;

/**
 This test verifies that the default table is set for a class and that a primary key mapping uses it.
 */

public class DefaultTable extends  AbstractTestCase {
  public void runTest() throws VerifierException {
    ClassMappingMetadata jdoClass = ctx.getClassMetadata();

    boolean wasError = false;

    boolean foundPkTable = false;

    try {
      // The result is false outright for a class whose persistence type is not "jdbc", so such a
      // class also ends up in the error branch below.
      foundPkTable = findPrimaryKeyField(jdoClass);

      JDBCClassMappingMetadata jdbcClass = (JDBCClassMappingMetadata)jdoClass;
      if (!foundPkTable) {
        wasError = true;
        // An empty default table name gets its own message, telling a missing table name apart
        // from key columns that sit in another table; with default table ORDERS and the only key
        // mapped to ORDER_KEYS, the second message is printed.
        if (StringUtils.isEmpty(jdbcClass.getDBTableName())) {
          ctx.printError("DefaultTable: default table name not set in class mapping.");
        } else {
          ctx.printError("DefaultTable: no primary key fields found, or they don't use the default table name.");
        }
      }
    }  catch (Exception ex) {
      wasError = true;
      throw new VerifierException("Verifier exception", ex);
    }

    if (!wasError) {
      ctx.printInfo("DefaultTable:  ...ok");
    }
  }

  private boolean findPrimaryKeyField(ClassMappingMetadata jdoClass) throws MetadataException {
    boolean foundPkTable = false;

    if (jdoClass.getPersistenceType().equals("jdbc")) {
      JDBCClassMappingMetadata jdbcClass = (JDBCClassMappingMetadata)jdoClass;
      String defaultTableName = jdbcClass.getDBTableName();

      FieldMappingMetadata[] resFields = jdbcClass.getResolvedFieldMappings();
      if (resFields != null) {
        for (int i = 0; i < resFields.length; i++) {
          JDBCFieldMappingMetadata fmd = (JDBCFieldMappingMetadata)resFields[i];
          if (fmd.isPrimaryKey()) {
            MappingMetadata mmd = fmd.getMappingMetadata();
            // Only direct mappings give a table name here; primary-key fields with any other
            // mapping kind are not counted.
            if (mmd instanceof DirectMappingMetadata) {
              String tableName = ((DirectMappingMetadata)mmd).getDBTableName();
              if (tableName.equals(defaultTableName)) {
                foundPkTable = true;
              }
            }
          }
        }
      }

      // Hidden primary-key mappings serve as a fallback and are looked at only when no visible
      // primary-key field matched the default table.
      if (!foundPkTable) {
        HiddenMappingMetadata[] hiddenMappings = jdbcClass.getResolvedHiddenMappings();
        if (hiddenMappings != null) {
          for (int i = 0; i < hiddenMappings.length; i++) {
            HiddenMappingMetadata hm = hiddenMappings[i];
            if (hm.getIntention() == HiddenMappingMetadata.INT_PK) {
              String tableName = hm.getDBTableName();
              if (tableName.equals(defaultTableName)) {
                foundPkTable = true;
              }
            }
          }
        }
      }


    }
    // False when no primary-key mapping of either kind uses the default table, or when the class
    // is not a JDBC mapping.
    return foundPkTable;
  }
}
