/*
 * Callback with no arguments, run when a transaction has ended.
 */
package com.norsanor.ibo.core.services.impl.generics.tx;

public interface TransactionEndedListener
{
  public abstract void transactionEnded();
}
