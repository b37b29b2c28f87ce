/*
 * Handles JDBC result sets and statements for a specific database: scroll type, row counting, LOB
 * and column-name capabilities, and binding and reading values. Table and column names are passed
 * alongside each value, and init receives the support configuration.
 */
package com.norsanor.ibo.jdbc.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public interface ResultSetInfo
{
  void init(DatabaseSupportConfiguration databaseSupportConfiguration);

  int getResultSetScrollType() throws SQLException;

  boolean insertAcceptLOBFields();

  boolean supportsExtendedColumnName();

  int getRowCount(ResultSet resultSet) throws SQLException;

  /**
   * The parameter index follows JDBC, so it is 1-based.
   */
  void setObject(PreparedStatement statement,
                 int parameterIndex,
                 Object value,
                 int sqlType,
                 String tableName,
                 String columnName) throws SQLException;

  /**
   * Same binding, with the field's Java type name and a list of fields as extra context.
   */
  void setObject(PreparedStatement statement,
                 int parameterIndex,
                 Object value,
                 int sqlType,
                 String tableName,
                 String columnName,
                 String javaType,
                 List fields) throws SQLException;

  /**
   * Reads by column position, with the nullable flag and the producing statement passed in.
   */
  Object getObject(ResultSet resultSet,
                   Class valueType,
                   int columnIndex,
                   int sqlType,
                   boolean nullable,
                   String tableName,
                   String columnName,
                   Statement select) throws SQLException;

  /**
   * Reads by column name instead of position; note the argument order differs, since table and
   * column come before sqlType here.
   */
  Object getObject(ResultSet resultSet,
                   Class valueType,
                   String tableName,
                   String columnName,
                   int sqlType,
                   boolean nullable,
                   Statement select) throws SQLException;
}
