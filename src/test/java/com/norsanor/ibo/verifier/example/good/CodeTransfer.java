/*
 * Carries one value, code, unchanged between a one-entry map and a single column value;
 * fromDatabase always returns a new HashMap, and init ignores its properties.
 */
package com.norsanor.ibo.verifier.example.good;

import com.norsanor.ibo.jdbc.TransferOperation;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** Example transfer operation of the virtual mapping of Edition.code. */
public class CodeTransfer implements TransferOperation {
  public void init(Properties props) {
  }

  public Object toDatabase(Map values) {
    return values.get("code");
  }

  public Map fromDatabase(Object value) {
    Map values = new HashMap();
    values.put("code", value);
    return values;
  }
}
