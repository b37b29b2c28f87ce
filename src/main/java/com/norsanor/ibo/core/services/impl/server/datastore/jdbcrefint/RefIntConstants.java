/*
 * Holds string constants: one file name, a root element name with a version string, and element
 * names for the insert, update, delete and cycle sequences and for one table's catalog, schema,
 * name and column.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcrefint;

public interface RefIntConstants {

  public final static String stmtSorterConfigFile = "fkrelations.xml";

  public final static String REFINTANALYSER_CONFIGROOT = "fkrelation";
  public final static String REFINTANALYSER_VERSION = "1.0";

  public final static String SEQ_INSERT_ROOT = "INSERT-SEQUENCE";
  public final static String SEQ_UPDATE_ROOT = "UPDATE-SEQUENCE";
  public final static String SEQ_DELETE_ROOT = "DELETE-SEQUENCE";

  public final static String SEQ_CYLCES_ROOT = "CYCLES-SEQUENCE";
  public final static String SEQ_CYLCE = "CYCLE";

  /**
   * The four names after TABLE_ROOT line up with the four fields of RefIntTableDescription.
   */
  public final static String TABLE_ROOT = "TABLE";
  public final static String TABLE_CATALOG = "CATALOG";
  public final static String TABLE_SCHEMA = "SCHEMA";
  public final static String TABLE_NAME = "TABLE-NAME";
  public final static String COLUMN_NAME = "TABLE-COLUMN";
}
