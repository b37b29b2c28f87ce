/*
 * Prints a Throwable stored in the page context as HTML: the class name in bold, then the message,
 * then each nested throwable that a NestingException carries, one after another.
 */
package com.norsanor.sdp.tags;

import com.norsanor.sdp.AbstractTag;
import com.norsanor.sdp.SDPException;
import com.norsanor.util.NestingException;

import java.io.PrintWriter;

/**
 * A special tag for printing a {@link Throwable} object.
 *
 * @properties name=<var style="color:blue">NAME_OF_OBJECT</var> comment=No other properties are supported.
 */
public class ExceptionTag extends AbstractTag {

  public void execute () throws SDPException {
    PrintWriter out = getPageContext ().getWriter ();
    String name = getProperties ().getProperty ("name");
    if (name == null)
      throw new SDPException ("Name not specified.");
    Throwable ex = (Throwable)getPageContext ().getAttribute (name);
    if (ex == null)
      throw new SDPException ("No exception object found.");
    printThrowable (out, ex);
    out.flush ();
  }

  private void printThrowable (PrintWriter out, Throwable ex) {
    // A null message prints as the text null, because string concatenation converts it.
    out.print ("<b>"+ex.getClass ().getName ()+"</b>: "+ex.getMessage ());
    if (ex instanceof NestingException) {
      Throwable thr = ((NestingException)ex).getNestedThrowable ();
      // Recursion stops at the first NestingException whose nested throwable is null, or at a
      // throwable of any other type.
      if (thr != null) {
        out.print ("<br><br>Nested exception:<br>");
        printThrowable (out, thr);
      }
    }
  }
}
