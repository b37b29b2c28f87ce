/*
 * Adds an identifier to the JDO fatal exception; the JDO base receives the message, any nested
 * causes and the user object as its failed object, and getId returns the stored id.
 */
package com.norsanor.ibo.exception;

import com.norsanor.exception.IBOExceptionExtension;

import javax.jdo.JDOFatalException;

public class IBOJDOFatalException extends JDOFatalException implements IBOExceptionExtension {

    private static final long serialVersionUID = 656695073124522964L;
    private String            id;

    public IBOJDOFatalException(String msg, String id, Object userObject) {
        super(msg, userObject);
        this.id = id;
    }

    public IBOJDOFatalException(String msg, Throwable[] nested, String id, Object userObject) {
        super(msg, nested, userObject);
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
