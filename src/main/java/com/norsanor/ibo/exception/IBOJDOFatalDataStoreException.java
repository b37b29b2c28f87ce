/*
 * Adds an identifier to the JDO fatal datastore exception, keeping the id here and passing the
 * message, causes and failed object to the JDO base.
 */
package com.norsanor.ibo.exception;

import com.norsanor.exception.IBOExceptionExtension;

import javax.jdo.JDOFatalDataStoreException;

public class IBOJDOFatalDataStoreException extends JDOFatalDataStoreException implements IBOExceptionExtension {

    private static final long serialVersionUID = -3286828076534006666L;
    private String            id;

    public IBOJDOFatalDataStoreException(String msg, String id, Object userObject) {
        super(msg, userObject);
        this.id = id;
    }

    /**
     * Only the message and nested causes reach the JDO base here, and userObject is not stored.
     */
    public IBOJDOFatalDataStoreException(String msg, Throwable[] nested, String id, Object userObject) {
        super(msg, nested);
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
