/*
 * Logging key IBO.TOOL and its debug switch; loading the class registers it with LogHelper.
 */
package com.norsanor.tool.impl.ibo;

import com.norsanor.logging.DBase;
import com.norsanor.logging.LogHelper;

public class D extends DBase{

    static public boolean debugIBO_TOOL = false;
    static public String IBO_TOOL = "IBO.TOOL";

    static {
        LogHelper.registerDebugClass(D.class);
    }
}
