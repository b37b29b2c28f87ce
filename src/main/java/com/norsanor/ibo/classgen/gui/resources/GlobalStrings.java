package com.norsanor.ibo.classgen.gui.resources;

import com.norsanor.util.Strings;

public class GlobalStrings
{
  static Class globalStringsClass = null;
  
  public static String getString( String sKey )
  {
    if( globalStringsClass == null )
      globalStringsClass = 
        loadClass("com.norsanor.ibo.classgen.gui.resources.GlobalStrings");
    return Strings.getString( globalStringsClass, sKey );
  }
  
  /**
   * Looks up sKey with a language suffix, e.g. "message.class_generated" becomes
   * "message.class_generated.de"; any user.language other than en or de falls back to "en".
   */
  public static String getMessage( String sKey )
  {
    String sLanguage = System.getProperty( "user.language" ).toLowerCase();
    if( !( sLanguage.equals("en") || sLanguage.equals("de") ) )
      sLanguage = "en";
    if( globalStringsClass == null )
      globalStringsClass = 
        loadClass("com.norsanor.ibo.classgen.gui.resources.GlobalStrings");
    return Strings.getString( globalStringsClass,
          new StringBuffer().append(sKey).append(".").append(sLanguage).toString() );
  }
  
  /**
   * Wraps the checked exception in an Error so callers need not declare it.
   */
  static Class loadClass( String className )
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
