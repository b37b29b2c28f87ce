package com.norsanor.sdp.tags;

import com.norsanor.sdp.AbstractTag;
import com.norsanor.sdp.SDPException;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

/**
 * A tag for printing current date.
 *
 * @properties comment=No properties for this tag is necessary.
 */
public class CurrentDateTag extends AbstractTag {

  public void execute () throws SDPException {
    // Default date style of the default locale, so the printed text changes with the JVM's locale.
    DateFormat df = DateFormat.getDateInstance ();
    PrintWriter out = getPageContext ().getWriter ();
    out.print (df.format (new Date ()));
    out.flush ();
  }
}
