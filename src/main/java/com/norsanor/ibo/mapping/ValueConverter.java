/*
 * Converts values to and from datastore form, with a settable ExchangeOperation that
 * implementations may delegate to.
 */
package com.norsanor.ibo.mapping;

import com.norsanor.ibo.jdbc.ExchangeOperation;

public interface ValueConverter
{
  ExchangeOperation getExchangeOperation();

  void setExchangeOperation(ExchangeOperation delegate);

  Object convertFromDataStore(Object value);

  Object convertToDataStore(Object value);
}
