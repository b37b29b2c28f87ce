package com.norsanor.ibo.refint;

import com.norsanor.logging.DBase;
import com.norsanor.logging.LogHelper;

public class D extends DBase{

    public D() {
    }

    public static boolean debugIBO_REFINT = false;

    public final static String IBO_REFINT = "IBO.REFINT";

    static Class dClass;

    static {
        LogHelper.registerDebugClass((dClass == null)?(dClass = classForName("com.norsanor.ibo.refint.D")):dClass);
    }

   /**@generated*/
   static Class classForName(String className) {
       try  {
         return Class.forName(className);
       }  catch (ClassNotFoundException e)  {
         throw new NoClassDefFoundError(e.getMessage());
       } }
}
