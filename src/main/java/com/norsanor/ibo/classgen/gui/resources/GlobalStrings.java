/*
 * Looks up localized text for the class generator through Strings.getString; getMessage adds a
 * language suffix to the key first, so each message needs one entry per supported language.
 */
package com.norsanor.ibo.classgen.gui.resources;

import com.norsanor.util.Strings;

public class GlobalStrings
{
  public static String getString( String sKey )
  {
    return Strings.getString( GlobalStrings.class, sKey );
  }
  
  public static String getMessage( String sKey )
  {
    String sLanguage = System.getProperty( "user.language" ).toLowerCase();
    // Only en and de have their own entries, and any other language uses English: with language
    // fr, key x is looked up as x.en.
    if( !( sLanguage.equals("en") || sLanguage.equals("de") ) )
      sLanguage = "en";
    return Strings.getString( GlobalStrings.class,
          new StringBuffer().append(sKey).append(".").append(sLanguage).toString() );
  }
}
