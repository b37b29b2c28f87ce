/*
 * Callback told of a newly created IBOTransaction; TransactionManager adds and removes these
 * listeners.
 */
package com.norsanor.ibo.core.services;

public interface PostTransactionCreationListener {
    public void transactionCreated( IBOTransaction tx );
}
