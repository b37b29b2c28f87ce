/*
 * Adds an identifier to the JDO fatal user exception; the message, any nested causes and the user
 * object as failed object go to the JDO base, and the id is kept for getId.
 */
package com.norsanor.ibo.exception;

import com.norsanor.exception.IBOExceptionExtension;

import javax.jdo.JDOFatalUserException;

public class IBOJDOFatalUserException extends JDOFatalUserException implements IBOExceptionExtension {

    private static final long serialVersionUID = -4508559802412253310L;
    private String            id;

    public IBOJDOFatalUserException(String msg, String id, Object userObject) {
        super(msg, userObject);
        this.id = id;
    }

    public IBOJDOFatalUserException(String msg, Throwable[] nested, String id, Object userObject) {
        super(msg, nested, userObject);
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
