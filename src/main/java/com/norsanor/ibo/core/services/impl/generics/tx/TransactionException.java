/*
 * Lets a transaction failure report several nested throwables together.
 */
package com.norsanor.ibo.core.services.impl.generics.tx;

public interface TransactionException
{
  public abstract Throwable[] getNestedExceptions();
}
