package com.norsanor.ibo.core.services.datastore.jdbc.query;

import java.sql.ResultSet;

import javax.jdo.Query;

/**
 * Direct SQL execution interface.
 *
 */
public interface DirectSQLQuery extends Query {
  /**
   * automatic result set type.
   */
  int RST_AUTO = -1;

  /**
   * forward only result set type.
   */
  int RST_FORWARD_ONLY = ResultSet.TYPE_FORWARD_ONLY;

  /**
   * scroll sensitive result set type.
   */
  int RST_SCROLL_SENSITIVE = ResultSet.TYPE_SCROLL_SENSITIVE;

  /**
   * scroll insensitive result set type.
   */
  int RST_SCROLL_INSENSITIVE = ResultSet.TYPE_SCROLL_INSENSITIVE;

  /**
   * Set the call to execute in the DB.
   *
   * @param call the execute statement of the function or procedure.
   */
  void setCall(final String call);

  /**
   * Register an output parameter.
   *
   * @param index parameter index.
   * @param type parameter type.
   * @see java.sql.Types
   */
  void registerOutParameter(final int index, final int type);

  /**
   * Register an input value.
   *
   * @param index parameter index.
   * @param value the value to set.
   */
  void registerInParameter(final int index, final Object value);
}
