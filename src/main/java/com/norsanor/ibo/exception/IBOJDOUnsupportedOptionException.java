/*
 * Adds an identifier to the JDO unsupported-option exception, storing the id here and passing the
 * message to the JDO base, along with nested causes in the second constructor.
 */
package com.norsanor.ibo.exception;

import com.norsanor.exception.IBOExceptionExtension;

import javax.jdo.JDOUnsupportedOptionException;

public class IBOJDOUnsupportedOptionException extends JDOUnsupportedOptionException implements
        IBOExceptionExtension {

    private static final long serialVersionUID = -1726029353947024885L;
    private String            id;

    /**
     * userObject is accepted by both constructors but never reaches the JDO base.
     */
    public IBOJDOUnsupportedOptionException(String msg, String id, Object userObject) {
        super(msg);
        this.id = id;
    }

    public IBOJDOUnsupportedOptionException(String msg, Throwable[] nested, String id, Object userObject) {
        super(msg, nested);
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
