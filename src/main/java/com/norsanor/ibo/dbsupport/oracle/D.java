package com.norsanor.ibo.dbsupport.oracle;

import com.norsanor.logging.DBase;
import com.norsanor.logging.LogHelper;

/**
 * Debug switch of the category IBO.DBSUPPORT.ORACLE. It starts as false; the class registers
 * itself with LogHelper when it loads.
 */
public class D extends DBase {

    public static boolean debugIBO_DBSUPPORT_ORACLE = false;

    public static final String IBO_DBSUPPORT_ORACLE = "IBO.DBSUPPORT.ORACLE";

    static {
        LogHelper.registerDebugClass(D.class);
    }
}
