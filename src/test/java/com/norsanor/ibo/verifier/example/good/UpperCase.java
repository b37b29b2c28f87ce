/*
 * Upper-cases a value's toString on the way to the database and passes null through; values read
 * back are returned unchanged, and init ignores properties.
 */
package com.norsanor.ibo.verifier.example.good;

import com.norsanor.ibo.jdbc.ExchangeOperation;

import java.util.Properties;

/** Example exchange operation: stores text in upper case. */
public class UpperCase implements ExchangeOperation {
  public void init(Properties props) {
  }

  public Object toDatabase(Object value) {
    return value == null ? null : value.toString().toUpperCase();
  }

  public Object fromDatabase(Object value) {
    return value;
  }
}
