/*
 * Holds this package's static logging switches and category name, and registers the class with the
 * logging helper when the class is first loaded.
 */
package com.norsanor.ibo.metadata;

import com.norsanor.logging.DBase;
import com.norsanor.logging.LogHelper;

public class D extends DBase
{
   /* Global control for loggin */
   public static boolean publicLogIBO_METADATA = false;

   public static boolean debugIBO_METADATA = false;

   public static final String IBO_METADATA = "IBO.METADATA";

   static {
      LogHelper.registerDebugClass(D.class);
   }

}
