/*
 * Debug switch holder for the referential integrity tool, registered with LogHelper when the class
 * loads.
 */
package com.norsanor.ibo.refint;

import com.norsanor.logging.DBase;
import com.norsanor.logging.LogHelper;

public class D extends DBase{

    public D() {
    }

    public static boolean debugIBO_REFINT = false;

    public final static String IBO_REFINT = "IBO.REFINT";

    static {
        LogHelper.registerDebugClass(D.class);
    }
}
