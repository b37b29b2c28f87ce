/*
 * Adds an identifier to the JDO user exception; the JDO base gets the message, any nested causes
 * and the user object as its failed object, and the id is kept for getId.
 */
package com.norsanor.ibo.exception;

import com.norsanor.exception.IBOExceptionExtension;

import javax.jdo.JDOUserException;

public class IBOJDOUserException extends JDOUserException implements IBOExceptionExtension {

    private static final long serialVersionUID = 749855236180002089L;
    private String            id;

    public IBOJDOUserException(String msg, String id, Object userObject) {
        super(msg, userObject);
        this.id = id;
    }

    public IBOJDOUserException(String msg, Throwable[] nested, String id, Object userObject) {
        super(msg, nested, userObject);
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
