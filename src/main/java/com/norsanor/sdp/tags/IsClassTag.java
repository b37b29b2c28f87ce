package com.norsanor.sdp.tags;

import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.SDPException;

/**
 * Special tag for testing if a selected variable is the instance of a given class.
 *
 * @properties name=<var style="color:blue">NAME_OF_OBJECT</var> class=<var style="color:blue">CLASS_NAME</var> comment=No other properties are supported.
 */
public class IsClassTag extends AbstractBodyTag {

  public void execute () throws SDPException {
    String nameAttr = getProperty ("name", null);
    if (nameAttr == null)
      throw new SDPException ("No name attribute specified");

    String className = getProperty ("class", null);
    if (className == null)
      throw new SDPException ("No class name specified");

    Object element = getPageContext ().getAttribute (nameAttr);
    // Compares the exact runtime class name, so subclasses and interface names never match. An
    // unset attribute skips the body.
    if (element != null && className != null && element.getClass ().getName ().equals (className))
      evaluateBodyContent ();
  }
}
