package com.norsanor.sdp.tags;

import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.SDPException;

/**
 * Special tag for testing if a selected variable is not defined (not set) in a page.
 *
 * @properties name=<var style="color:blue">NAME_OF_OBJECT</var> comment=No other properties are supported.
 */
public class NotDefinedTag extends AbstractBodyTag {

  public void execute () throws SDPException {
    // "name" has no default, and omitting it is an error.
    String name = getProperties ().getProperty ("name");
    if (name == null)
      throw new SDPException ("No name specified.");
    Object element = getPageContext ().getAttribute (name);
    // This is the inverse of DefinedTag: the body runs once, only when the lookup returns null.
    if (element == null)
      evaluateBodyContent ();
  }
}
