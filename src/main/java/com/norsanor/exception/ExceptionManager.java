/*
 * Turns an exception id into a RuntimeException. The four public overloads all delegate to create.
 * create looks the id up in the entry map, builds the message, and tries to instantiate the
 * entry's class by reflection; if that fails it uses an IBOException. getEntries parses the list
 * on its first call and caches the resulting map, even when it is left empty after an error. A
 * missing or broken list is therefore logged once and not read again.
 */
package com.norsanor.exception;

import com.norsanor.exception.xml.SAXExceptionListHandler;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;

/**
 * Creates the runtime exception registered for an exception id ("[IBO#nnnn]"). The exception
 * list is read once from the resource EXCEPTION_LIST; its exceptionclass elements with the context
 * CONTEXT name the class to throw. The class must have the constructors (String msg, String id,
 * Object failedObject) and (String msg, Throwable[] nested, String id, Object failedObject), as
 * the com.norsanor.ibo.exception classes do. An id without entry or with a class that cannot be
 * created gives an IBOException carrying the id.
 */
public class ExceptionManager
{
    public static final String EXCEPTION_LIST = "/com/norsanor/exception/exceptions.xml";
    public static final String CONTEXT = "ibo";

    private static Map m_entries;

    public static RuntimeException createRuntimeException(String category, String id, String detail)
    {
        return create(category, id, null, detail, null);
    }

    public static RuntimeException createRuntimeException(String category, String id, String detail, Object failedObject)
    {
        return create(category, id, null, detail, failedObject);
    }

    public static RuntimeException createRuntimeException(String category, String id, Throwable cause, String detail)
    {
        // A null cause becomes a null array, so create takes the three-argument constructor path.
        return create(category, id, cause == null ? null : new Throwable[] { cause }, detail, null);
    }

    public static RuntimeException createRuntimeException(String category, String id, Throwable[] causes, String detail)
    {
        return create(category, id, causes, detail, null);
    }

    private static RuntimeException create(String category, String id, Throwable[] causes, String detail, Object failedObject)
    {
        ExceptionEntry entry = (ExceptionEntry) getEntries().get(id);
        // The message is built as id, then the general message, then the detail in parentheses,
        // e.g. "[IBO#0042] msg (detail)"; blank parts are skipped.
        StringBuffer msg = new StringBuffer().append(id);
        if (entry != null && entry.getGeneralMessage() != null && entry.getGeneralMessage().length() > 0)
            msg.append(" ").append(entry.getGeneralMessage());
        if (detail != null && detail.length() > 0)
            msg.append(" (").append(detail).append(")");
        String message = msg.toString();

        RuntimeException ex = null;
        // An entry without a class name, like an unknown id, goes straight to the IBOException
        // fallback.
        if (entry != null && entry.getClassName() != null)
        {
            try
            {
                Class c = Class.forName(entry.getClassName());
                // A non-null but empty causes array still selects the constructor taking
                // Throwable[].
                if (causes != null)
                {
                    Constructor ctor = c.getConstructor(new Class[] { String.class, Throwable[].class, String.class, Object.class });
                    ex = (RuntimeException) ctor.newInstance(new Object[] { message, causes, id, failedObject });
                } else
                {
                    Constructor ctor = c.getConstructor(new Class[] { String.class, String.class, Object.class });
                    ex = (RuntimeException) ctor.newInstance(new Object[] { message, id, failedObject });
                }
            } catch (Exception e)
            {
                // Reached for a missing class or constructor, a constructor that throws, or a
                // class that is no RuntimeException; ex stays null, so the fallback follows.
                Logger.getLogger(category).warn("exception class of " + id + " not usable: " + entry.getClassName(), e);
            }
        }
        if (ex == null)
        {
            ex = new IBOException(id, message);
            if (causes != null && causes.length > 0)
            {
                // The first cause becomes the cause; any later non-null causes are attached as
                // suppressed exceptions.
                ex.initCause(causes[0]);
                for (int i = 1; i < causes.length; i++)
                    if (causes[i] != null)
                        ex.addSuppressed(causes[i]);
            }
        }
        return ex;
    }

    /**
     * Synchronized so that concurrent first callers do not parse the list twice or see a
     * half-filled map.
     */
    private static synchronized Map getEntries()
    {
        if (m_entries == null)
        {
            Map entries = new HashMap();
            try
            {
                InputStream in = ExceptionManager.class.getResourceAsStream(EXCEPTION_LIST);
                if (in != null)
                {
                    try
                    {
                        // The handler, given CONTEXT, fills entries keyed by id with
                        // ExceptionEntry values.
                        SAXParserFactory.newInstance().newSAXParser().parse(in, new SAXExceptionListHandler(CONTEXT, entries));
                    } finally
                    {
                        in.close();
                    }
                } else
                {
                    Logger.getLogger(ExceptionManager.class).error("exception list not found: " + EXCEPTION_LIST);
                }
            } catch (Exception e)
            {
                Logger.getLogger(ExceptionManager.class).error("exception list not readable: " + EXCEPTION_LIST, e);
            }
            // Assigned even after a failure, so a failed load is not retried.
            m_entries = entries;
        }
        return m_entries;
    }
}
