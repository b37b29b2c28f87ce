package com.norsanor.tool.impl.ibo;

import com.norsanor.logging.DBase;
import com.norsanor.logging.LogHelper;

public class D extends DBase{

    static public boolean debugIBO_TOOL = false;
    static public String IBO_TOOL = "IBO.TOOL";
    static Class dClass;

    static {
        LogHelper.registerDebugClass(dClass == null ? (dClass =
                classForName("com.norsanor.tool.impl.ibo.D")) : dClass);
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError, which callers need not declare.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
