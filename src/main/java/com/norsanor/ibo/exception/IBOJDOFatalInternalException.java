/*
 * Adds an identifier to the JDO fatal internal exception, storing the id here and passing the
 * message and nested causes to the JDO base.
 */
package com.norsanor.ibo.exception;

import com.norsanor.exception.IBOExceptionExtension;

import javax.jdo.JDOFatalInternalException;

public class IBOJDOFatalInternalException extends JDOFatalInternalException implements IBOExceptionExtension {

    private static final long serialVersionUID = -4124308528642318453L;
    private String            id;

    /**
     * userObject is accepted, but neither constructor hands it to the JDO base.
     */
    public IBOJDOFatalInternalException(String msg, String id, Object userObject) {
        super(msg);
        this.id = id;
    }

    public IBOJDOFatalInternalException(String msg, Throwable[] nested, String id, Object userObject) {
        super(msg, nested);
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
