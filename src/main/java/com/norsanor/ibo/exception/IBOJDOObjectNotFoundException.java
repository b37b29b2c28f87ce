/*
 * Adds an identifier to the JDO object-not-found exception, keeping the id here while the message
 * and either the user object or the nested causes go to the JDO base.
 */
package com.norsanor.ibo.exception;

import com.norsanor.exception.IBOExceptionExtension;

import javax.jdo.JDOObjectNotFoundException;

public class IBOJDOObjectNotFoundException extends JDOObjectNotFoundException implements
        IBOExceptionExtension {

    private static final long serialVersionUID = 320761419634739037L;
    private String            id;

    /**
     * userObject becomes the JDO failed object only in this constructor.
     */
    public IBOJDOObjectNotFoundException(String msg, String id, Object userObject) {
        super(msg, userObject);
        this.id = id;
    }

    public IBOJDOObjectNotFoundException(String msg, Throwable[] nested, String id, Object userObject) {
        // The JDO base has no constructor taking both, so the nested exceptions are kept.
        super(msg, nested);
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
