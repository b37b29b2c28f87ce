/*
 * Walks a Properties object from the page context in sorted key order. Before each evaluation of
 * the body it sets the current key and value as page attributes, and it removes both afterwards.
 * All three attribute names are tag properties that default to "properties", "key" and "value".
 */
package com.norsanor.sdp.tags;

import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.SDPException;

import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

/**
 * Special tag for iterating through a {@link Properties} item.
 *
 * @properties properties=<var style="color:blue">PROPERTIES_OBJECT_NAME</var> key=<var style="color:blue">KEY_ITEM_NAME</var> value=<var style="color:blue">VALUE_ITEM_NAME</var> comment=No other properties are supported.
 */
public class PropertiesTag extends AbstractBodyTag {

  public void execute () throws SDPException {
    String propsName = getProperties ().getProperty ("properties", "properties");
    String keyName = getProperties ().getProperty ("key", "key");
    String valueName = getProperties ().getProperty ("value", "value");
    Properties properties = (Properties)getPageContext ().getAttribute (propsName);
    if (properties == null)
      throw new SDPException ("No properties found.");
    Set keySet = properties.keySet ();
    // Copying into a String array needs every key to be a String. The sort then uses natural
    // String order, so "b" and "A" are visited as "A" then "b".
    String[] keys = (String[])keySet.toArray (new String[keySet.size ()]);
    Arrays.sort (keys);
    for (int i = 0; i < keys.length; i++) {
      getPageContext ().setAttribute (keyName, keys[i]);
      // getProperty yields null when the value for a key is not a String.
      getPageContext ().setAttribute (valueName, properties.getProperty (keys[i]));
      evaluateBodyContent ();
    }
    getPageContext ().removeAttribute (keyName);
    getPageContext ().removeAttribute (valueName);
  }
}
