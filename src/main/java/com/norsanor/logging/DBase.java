package com.norsanor.logging;

import org.apache.log4j.Logger;

/**
 * Base of the <code>D</code> classes. A <code>D</code> class declares, per log category, the
 * switches <code>debug&lt;NAME&gt;</code> and <code>publicLog&lt;NAME&gt;</code> and the category
 * string <code>&lt;NAME&gt;</code> (the category with '.' replaced by '_'), and registers itself
 * with {@link LogHelper}. The methods here write a message to the log4j logger of the category;
 * the callers test the switches, the logger's level decides the rest.
 */
public class DBase {

    /**
     * Diagnostics of the logging system itself (category "DEBUG").
     */
    public static boolean debugDEBUG = false;

    public static final String DEBUG = "DEBUG";

    public static void debug(String category, Object message) {
        LogHelper.getLogger(category).debug(message);
    }

    public static void debug(String category, Object message, Throwable t) {
        LogHelper.getLogger(category).debug(message, t);
    }

    public static void info(String category, Object message) {
        LogHelper.getLogger(category).info(message);
    }

    public static void info(String category, Object message, Throwable t) {
        LogHelper.getLogger(category).info(message, t);
    }

    public static void warn(String category, Object message) {
        LogHelper.getLogger(category).warn(message);
    }

    public static void warn(String category, Object message, Throwable t) {
        LogHelper.getLogger(category).warn(message, t);
    }

    public static void error(String category, Object message) {
        LogHelper.getLogger(category).error(message);
    }

    public static void error(String category, Object message, Throwable t) {
        LogHelper.getLogger(category).error(message, t);
    }
}
