/*
 * German bundle that overrides only 10001. Other ids are resolved by the base I18N bundle as its
 * parent.
 */
package com.norsanor.cache.impl;

import java.util.ListResourceBundle;

public class I18N_de extends ListResourceBundle 
{
  private static final String[][] STRINGS = {
    {"10001", "Der Cache ist geschlossen."},
  };
  
  protected Object[][] getContents() 
  {
    return STRINGS;
  }
}
