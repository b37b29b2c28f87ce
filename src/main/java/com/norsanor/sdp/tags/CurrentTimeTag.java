package com.norsanor.sdp.tags;

import com.norsanor.sdp.AbstractTag;
import com.norsanor.sdp.SDPException;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

/**
 * A tag for printing current time.
 *
 * @properties comment=No properties for this tag is necessary.
 */
public class CurrentTimeTag extends AbstractTag {

  public void execute () throws SDPException {
    // Default time style of the default locale, so the printed text changes with the JVM's locale.
    DateFormat df = DateFormat.getTimeInstance ();
    PrintWriter out = getPageContext ().getWriter ();
    out.print (df.format (new Date ()));
    out.flush ();
  }
}
