package com.norsanor.sdp.tags;

import com.norsanor.sdp.AbstractTag;
import com.norsanor.sdp.SDPException;

import java.io.PrintWriter;

/**
 * A tag for printing the value of a selected variable.
 *
 * @properties name=<var style="color:blue">NAME_OF_OBJECT</var> comment=No other properties are supported.
 */
public class PrintTag extends AbstractTag {

  public void execute () throws SDPException {
    String name = getProperties ().getProperty ("name");
    // Without a name the tag prints nothing and raises no error.
    if (name != null) {
      Object value = getPageContext ().getAttribute (name);
      PrintWriter out = getPageContext ().getWriter ();
      // Concatenation prints an unset variable as "null" instead of failing.
      out.print (""+value);
      out.flush ();
    }
  }
}
