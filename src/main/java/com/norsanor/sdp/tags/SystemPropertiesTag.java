package com.norsanor.sdp.tags;

import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.SDPException;

import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

/**
 * Special tag for iterating through the current {@link Properties} item of the application.
 *
 * @properties key=<var style="color:blue">KEY_ITEM_NAME</var> value=<var style="color:blue">VALUE_ITEM_NAME</var> comment=No other properties are supported.
 */
public class SystemPropertiesTag extends AbstractBodyTag {

  public void execute () throws SDPException {
    // Reads the JVM's own system properties; no "properties" name is used.
    Properties properties = System.getProperties ();
    Set keySet = properties.keySet ();
    // Keys are copied and sorted before the loop, so the body sees them alphabetically.
    String[] keys = (String[])keySet.toArray (new String[keySet.size ()]);
    Arrays.sort (keys);
    String keyName = getProperties ().getProperty ("key", "key");
    String valueName = getProperties ().getProperty ("value", "value");
    for (int i = 0; i < keys.length; i++) {
      getPageContext ().setAttribute (keyName, keys[i]);
      getPageContext ().setAttribute (valueName, properties.getProperty (keys[i]));
      evaluateBodyContent ();
    }
    // Both loop variables are removed afterwards.
    getPageContext ().removeAttribute (keyName);
    getPageContext ().removeAttribute (valueName);
  }
}
