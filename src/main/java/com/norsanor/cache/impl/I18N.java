/*
 * Default-language message bundle mapping numeric message ids to texts, some with MessageFormat
 * placeholders such as {0}.
 */
package com.norsanor.cache.impl;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

public class I18N extends ResourceBundle 
{
  private static final Hashtable STRINGS = new Hashtable();
  
  static {
    STRINGS.put("10001", "The cache is already closed.");
    STRINGS.put("10002", "Class not found: class={0}");
    STRINGS.put("10100", "Network problem");
  }
        
  public Enumeration getKeys()
    { return STRINGS.keys(); }
     
  protected Object handleGetObject(String key)
  {
    Object value = STRINGS.get(key);
    // An unknown id yields "<unknown:id>" instead of a MissingResourceException; for example, key
    // 99999 gives <unknown:99999>.
    if (value == null)
      return "<unknown:" + key + ">";
    else 
      return value;
  }
}
