package com.norsanor.sdp.tags;

import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.SDPException;

/**
 * Special tag for testing if a selected variable is defined (set) in a page.
 *
 * @properties name=<var style="color:blue">NAME_OF_OBJECT</var> comment=No other properties are supported.
 */
public class DefinedTag extends AbstractBodyTag {

  public void execute () throws SDPException {
    // Unlike the iterating tags, "name" has no default, and omitting it is an error.
    String name = getProperties ().getProperty ("name");
    if (name == null)
      throw new SDPException ("No name specified.");
    Object element = getPageContext ().getAttribute (name);
    // The body runs at most once, and only when the lookup returns non-null.
    if (element != null)
      evaluateBodyContent ();
  }
}
