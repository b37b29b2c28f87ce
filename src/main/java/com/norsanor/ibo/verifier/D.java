package com.norsanor.ibo.verifier;

import com.norsanor.logging.DBase;
import com.norsanor.logging.LogHelper;

/**Debug class for the verifier.
 *
 */
public class D extends DBase {

    //All controlling constants are prefixed with debug

    public static boolean debugIBO_VERIFIER = false;

    //All dependent strings are prefixed with the same name
    public static String IBO_VERIFIER = "IBO.VERIFIER";

      static {
          // Runs once when the class loads, so LogHelper knows this debug class from its first
          // use.
          LogHelper.registerDebugClass(D.class);
      }
}
