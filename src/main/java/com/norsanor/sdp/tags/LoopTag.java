/*
 * Evaluates the tag body a fixed number of times and publishes the zero-based iteration index
 * under the page attribute named by the counter property.
 */
package com.norsanor.sdp.tags;

import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.SDPException;

/**
 * A tag for simple loop structure.
 *
 * @properties counter=<var style="color:blue">NAME_OF_COUNTER</var> count=<var style="color:blue">LOOP_COUNT</var> comment=No other properties are supported.
 */
public class LoopTag extends AbstractBodyTag {

  public void execute () throws SDPException {
    String counterName = getProperties ().getProperty ("counter");
    if (counterName == null)
      throw new SDPException ("No counter name specified.");
    int count;
    try {
      // A missing or non-numeric count makes parseInt throw, and the catch turns that into an
      // SDPException. A negative count is made positive, so "-3" runs the body three times with
      // counters 0, 1 and 2.
      count = Math.abs (Integer.parseInt (getProperties ().getProperty ("count")));
    } catch (Throwable ex) {
      throw new SDPException ("Invalid loop count.");
    }
    for (int i = 0; i < count; i++) {
      getPageContext ().setAttribute (counterName, new Integer (i));
      evaluateBodyContent ();
    }
    getPageContext ().removeAttribute (counterName);
  }
}
