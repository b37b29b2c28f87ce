/*
 * Given a JDBC connection, returns another connection for native driver access.
 */
package com.norsanor.ibo.jdbc.database;

import java.sql.Connection;
import java.sql.SQLException;

public interface NativeConnectionProvider
{
  Connection getConnection(Connection jdbcConnection) throws SQLException;
}
