/*
 * Adapts the JTA rollback exception so it also carries an identifier and an array of nested
 * causes, neither of which the standard class stores; both are set once in a constructor and only
 * read back by the getters.
 */
package com.norsanor.ibo.exception;

import com.norsanor.exception.IBOExceptionExtension;
import com.norsanor.ibo.core.services.impl.generics.tx.TransactionException;

import javax.transaction.RollbackException;

public class ExtRollbackException extends RollbackException implements TransactionException, IBOExceptionExtension {

    private static final long serialVersionUID = 254412766815364163L;
    private String            id;
    /**
     * Null when the two-argument constructor is used, so getNestedExceptions then returns null.
     */
    private Throwable[]       m_nested;

    public ExtRollbackException(String msg, String id) {
        super(msg);
        this.id = id;
    }

    public ExtRollbackException(String msg, Throwable[] nested, String id) {
        super(msg);
        this.m_nested = nested;
        this.id = id;
    }

    public Throwable[] getNestedExceptions() {
        return this.m_nested;
    }

    public String getId() {
        return id;
    }

}
