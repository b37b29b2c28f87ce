/*
 * Adds an identifier to the JDO datastore exception; the message, nested causes and user object
 * are handed to the JDO base, whose failed object is the user object, and the id is kept locally
 * for getId.
 */
package com.norsanor.ibo.exception;

import com.norsanor.exception.IBOExceptionExtension;

import javax.jdo.JDODataStoreException;

public class IBOJDODataStoreException extends JDODataStoreException implements IBOExceptionExtension {

    private static final long serialVersionUID = 320761419634739037L;
    private String            id;

    public IBOJDODataStoreException(String msg, String id, Object userObject) {
        super(msg, userObject);
        this.id = id;
    }

    public IBOJDODataStoreException(String msg, Throwable[] nested, String id, Object userObject) {
        super(msg, nested, userObject);
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
