/*
 * Unchecked exception for query errors, so node and factory code can throw it without declaring it
 * in throws clauses.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public class IQLException extends RuntimeException {
    private static final long serialVersionUID = -2086232575664545369L;

    public IQLException() {
        super();
    }
    public IQLException(String message) {
        super(message);
    }
    public IQLException(String message, Throwable cause) {
        super(message,cause);
    }
    public IQLException(Throwable cause) {
        super(cause);
    }
}
