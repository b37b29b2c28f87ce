/*
 * Adds an identifier to the JDO retryable exception; the message, nested causes and user object go
 * to the JDO base, which keeps the user object as its failed object, while the id is kept here for
 * getId.
 */
package com.norsanor.ibo.exception;

import com.norsanor.exception.IBOExceptionExtension;

import javax.jdo.JDOCanRetryException;

public class IBOJDOCanRetryException extends JDOCanRetryException implements IBOExceptionExtension {

    private static final long serialVersionUID = -802853358902062450L;
    private String            id;

    public IBOJDOCanRetryException(String msg, String id, Object userObject) {
        super(msg, userObject);
        this.id = id;
    }

    public IBOJDOCanRetryException(String msg, Throwable[] nested, String id, Object userObject) {
        super(msg, nested, userObject);
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
