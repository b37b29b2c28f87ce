/*
 * Gives exchange operations do-nothing defaults: init ignores its properties, and both conversions
 * return the value unchanged.
 */
package com.norsanor.ibo.jdbc;

import java.util.Properties;

public abstract class AbstractExchangeOperation implements ExchangeOperation
{
  public void init(Properties props) throws ExchangeException
  {
  }

  public Object toDatabase(Object value) throws ExchangeException
  {
    return value;
  }

  public Object fromDatabase(Object value) throws ExchangeException
  {
    return value;
  }
}
