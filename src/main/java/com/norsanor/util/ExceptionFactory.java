package com.norsanor.util;

import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class ExceptionFactory {

    /** Creates a new instance of ExceptionFactory
     */
    public ExceptionFactory() {
        this(Exception.class,null);
    }
    /**
     * Create an exception factory.
     *
     * @param defaultExceptionClass Default exception class to use if message id do not specify any class name.
     * @param baseName Base part of name of ResourceBundle containing exception resources.
     *             Resources are named: baseName + "." + the lowercase of the part of the
     *             exception id between its first character and the #.
     *             If no baseName is included the resource is located by that lowercase name alone
     *             using default package search method.
     *             The format of the entries are <exceptionid>=<exceptionclass>; <message>.
     *             <exceptionclass> optional.
     */
    public ExceptionFactory(Class defaultExceptionClass, String baseName) {
        this.defaultExceptionClass = defaultExceptionClass;
        this.baseName = baseName;
    }
    /**
     * Create an exception instance based on exception info.
     *
     * @param id Exception id
     * @return Exception instance
     */
    public Throwable createException(String id) {
        return createException(id,null);
    }
    /**
     * Create an exception instance based on exception info.
     *
     * @param id Exception id
     * @param source Exception source
     * @return Exception instance
     */
    public Throwable createException(String id, java.lang.Throwable source) {
        return createException(id,source,null);
    }
    /**
     * Create an exception instance based on exception info.
     *
     * @param id Exception id
     * @param source Exception source
     * @param arguments Objects to insert into message given exception id.
     * @return Exception instance
     */
    public Throwable createException(String id, java.lang.Throwable source, Object[] arguments) {
        Throwable result;
        try {
            String s = getString(id);
            Class exceptionClass = defaultExceptionClass;
            int idx = s.indexOf(';');
            if(idx > 0) {
                try {
                    exceptionClass = Class.forName(s.substring(0,idx));
                } catch(Throwable ex) {
                    // Use default class and the whole text as message
                    idx = -1;
                }
            }
            String message = id + " ";
            if(idx > 0) {
                message += s.substring(idx+1).trim();
            }
            else
                message += s;
            if(arguments != null) {
                message = MessageFormat.format(message,arguments);
            }
            Constructor constructor;
            try {
                constructor = exceptionClass.getConstructor(new Class[] { String.class,Throwable.class});
                result = (Throwable)constructor.newInstance(new Object[] { message,source });
            } catch(NoSuchMethodException ex) {
                try {
                    constructor = exceptionClass.getConstructor(new Class[] { String.class});
                    result = (Throwable)constructor.newInstance(new Object[] { message });
                } catch(NoSuchMethodException ex1) {
                    throw new NoSuchMethodException("Did not find a suitable constructor in exception class " +
                                                    exceptionClass.getName());
                }
            }
        } catch(Throwable ex) {
            throw new RuntimeException("Cannot create exception object for id " + id + ". (" + ex.toString() + ")");
        }
        return result;
    }
    /**
     * Get error message for exception with given id
     *
     * @param id Id of exception
     * @return Error messages
     */
    private String getString(String id) {
        if(resources == null)
            resources = new HashMap();
        String resName = id.substring(1,id.indexOf(35)).toLowerCase();
        if(!StringUtils.isEmpty(baseName))
            resName = baseName + '.' + resName;
        ResourceBundle resBundle = (ResourceBundle)resources.get(resName);
        if(resBundle == null) {
            resBundle = ResourceBundle.getBundle(resName);
            resources.put(resName,resBundle);
        }
        return resBundle.getString(id);
    }

    private Class defaultExceptionClass;
    private String baseName;
    private Map resources;
}
