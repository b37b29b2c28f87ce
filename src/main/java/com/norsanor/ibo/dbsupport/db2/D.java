package com.norsanor.ibo.dbsupport.db2;

import com.norsanor.logging.DBase;
import com.norsanor.logging.LogHelper;

/**
 * Debug switch of the category IBO.DBSUPPORT.DB2UDB. It starts as false; the class registers
 * itself with LogHelper when it loads.
 */
public class D extends DBase {

    public static boolean debugIBO_DBSUPPORT_DB2UDB = false;

    public static final String IBO_DBSUPPORT_DB2UDB = "IBO.DBSUPPORT.DB2UDB";

    static {
        LogHelper.registerDebugClass(D.class);
    }
}
