/*
 * Looks up message texts by id in the I18N bundle family for the default locale and fills in
 * placeholders. The bundle is loaded once, when the class initialises.
 */
package com.norsanor.cache.impl;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class I18NHelper 
{
  private static final ResourceBundle MSG = ResourceBundle.getBundle("com.norsanor.cache.impl.I18N");
  
  public static String translate(String messageId, Object[] tags)
  {
    String msg = MSG.getString(messageId);
    // Without tags the text is returned unformatted. With tags, translate("10002", new
    // Object[]{"Foo"}) gives "Class not found: class=Foo".
    if (tags != null)
    {
      MessageFormat form = new MessageFormat(msg);
      msg = form.format(tags);
    }
    return msg;
  }
  
  public static String translate(String messageId)
  {
    return translate(messageId, null);
  }
}
