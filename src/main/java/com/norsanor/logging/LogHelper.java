package com.norsanor.logging;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Registry of the <code>D</code> classes (see {@link DBase}) and access to the log4j loggers.
 * <p>
 * A switch <code>debug&lt;NAME&gt;</code> or <code>publicLog&lt;NAME&gt;</code> belongs to the
 * category &lt;NAME&gt; with '_' replaced by '.'. A switch set before its class registers is kept
 * and applied when the class registers. When a class registers, a level given to a category in the
 * log4j configuration sets its switches too: DEBUG or lower turns on the debug and publicLog
 * switches, INFO the publicLog switch.
 */
public class LogHelper {

    private static final String DEBUG_PREFIX = "debug";
    private static final String PUBLIC_LOG_PREFIX = "publicLog";

    /** Registered classes, in order of registration. */
    private static List m_classes = new ArrayList();

    /** Switch settings made so far: field name -> Boolean; applied to classes registering later. */
    private static Map m_settings = new HashMap();

    private static ConsoleAppender m_standardAppender;

    private LogHelper() {
    }

    /**
     * Registers a class holding switches. Registering a class again changes nothing.
     */
    public static synchronized void registerDebugClass(Class c) {
        if (c == null || m_classes.contains(c))
            return;
        m_classes.add(c);
        Field[] fields = c.getFields();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            if (!isSwitch(fields[i]))
                continue;
            Boolean value = (Boolean) m_settings.get(name);
            if (value == null)
                value = levelSetting(name);
            if (value != null)
                setField(fields[i], value.booleanValue());
        }
        if (DBase.debugDEBUG)
            DBase.debug(DBase.DEBUG, "registered debug class " + c.getName());
    }

    /**
     * Switches the debug messages of a category on or off: sets <code>debug&lt;NAME&gt;</code> in
     * every registered class and the level of the category's logger (DEBUG when on, inherited when
     * off). Switching on installs the standard appender if log4j has no appender yet.
     */
    public static void setDebug(String category, boolean on) {
        setSwitch(DEBUG_PREFIX, category, on);
        getLogger(category).setLevel(on ? Level.DEBUG : null);
        if (on)
            installStandardAppender();
    }

    /**
     * Switches the public log messages of a category on or off: sets
     * <code>publicLog&lt;NAME&gt;</code> in every registered class and the level of the category's
     * logger (INFO when on unless it logs DEBUG already, inherited when off).
     */
    static void setPublicLog(String category, boolean on) {
        setSwitch(PUBLIC_LOG_PREFIX, category, on);
        Logger logger = getLogger(category);
        if (!on)
            logger.setLevel(null);
        else if (logger.getLevel() == null || !Level.DEBUG.isGreaterOrEqual(logger.getLevel()))
            logger.setLevel(Level.INFO);
        if (on)
            installStandardAppender();
    }

    /**
     * Returns the category a switch name belongs to.
     */
    private static String getCategory(String switchName) {
        String name = switchName.startsWith(DEBUG_PREFIX) ? switchName.substring(DEBUG_PREFIX.length())
                : switchName.substring(PUBLIC_LOG_PREFIX.length());
        return name.replace('_', '.');
    }

    public static Logger getLogger(String category) {
        return Logger.getLogger(category);
    }

    /**
     * Adds a console appender (standard output, message only) to the root logger and sets the
     * root level to WARN, unless the root logger has an appender already. Categories switched on
     * log below WARN through their own level.
     */
    public static synchronized void installStandardAppender() {
        Logger root = Logger.getRootLogger();
        if (m_standardAppender != null || root.getAllAppenders().hasMoreElements())
            return;
        m_standardAppender = new ConsoleAppender(new PatternLayout("%m%n"), ConsoleAppender.SYSTEM_OUT);
        m_standardAppender.setName("standard");
        root.addAppender(m_standardAppender);
        root.setLevel(Level.WARN);
    }

    private static synchronized void setSwitch(String prefix, String category, boolean on) {
        String name = prefix + category.replace('.', '_');
        m_settings.put(name, Boolean.valueOf(on));
        for (Iterator it = m_classes.iterator(); it.hasNext();) {
            Class c = (Class) it.next();
            try {
                setField(c.getField(name), on);
            } catch (NoSuchFieldException e) {
                // this class has no switch for the category
            }
        }
        if (DBase.debugDEBUG)
            DBase.debug(DBase.DEBUG, name + " = " + on);
    }

    private static boolean isSwitch(Field f) {
        String name = f.getName();
        return f.getType() == boolean.class && Modifier.isStatic(f.getModifiers())
                && !Modifier.isFinal(f.getModifiers())
                && (name.startsWith(DEBUG_PREFIX) && name.length() > DEBUG_PREFIX.length()
                    || name.startsWith(PUBLIC_LOG_PREFIX) && name.length() > PUBLIC_LOG_PREFIX.length());
    }

    /**
     * The setting the log4j configuration gives a switch: null if the category has no level of its
     * own.
     */
    private static Boolean levelSetting(String switchName) {
        String category = getCategory(switchName);
        Logger logger = Logger.getRootLogger().getLoggerRepository().exists(category);
        if (logger == null || logger.getLevel() == null)
            return null;
        Level limit = switchName.startsWith(DEBUG_PREFIX) ? Level.DEBUG : Level.INFO;
        return Boolean.valueOf(limit.isGreaterOrEqual(logger.getLevel()));
    }

    private static void setField(Field f, boolean on) {
        try {
            f.setBoolean(null, on);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot set " + f + ": " + e.getMessage());
        }
    }
}
