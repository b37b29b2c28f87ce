/*
 * Converts one value both ways between its object form and its database form, with init taking
 * configuration properties.
 */
package com.norsanor.ibo.jdbc;

import java.util.Properties;

public interface ExchangeOperation
{
  void init(Properties props) throws ExchangeException;

  Object toDatabase(Object value) throws ExchangeException;

  Object fromDatabase(Object value) throws ExchangeException;
}
