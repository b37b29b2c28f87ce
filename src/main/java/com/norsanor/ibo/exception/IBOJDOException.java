/*
 * Adds an identifier to the base JDO exception; both constructors pass the message and user object
 * to the JDO base, the second also passing nested causes, and store the id for getId.
 */
package com.norsanor.ibo.exception;

import com.norsanor.exception.IBOExceptionExtension;

import javax.jdo.JDOException;

public class IBOJDOException extends JDOException implements IBOExceptionExtension {

    private static final long serialVersionUID = 2086797620443670883L;

    private String            id;

    public IBOJDOException(String msg, String id, Object userObject) {
        super(msg, userObject);
        this.id = id;
    }

    public IBOJDOException(String msg, Throwable[] nested, String id, Object userObject) {
        super(msg, nested, userObject);
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
