/*
 * Works like an exchange operation, except that one database value stands for a map of several
 * values, converted in both directions.
 */
package com.norsanor.ibo.jdbc;

import java.util.Map;
import java.util.Properties;

public interface TransferOperation
{
  void init(Properties props) throws ExchangeException;

  Object toDatabase(Map values) throws ExchangeException;

  Map fromDatabase(Object value) throws ExchangeException;
}
