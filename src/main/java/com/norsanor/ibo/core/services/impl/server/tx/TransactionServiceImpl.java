/*
 * Server-side transaction service that uses the generic implementation unchanged.
 */
package com.norsanor.ibo.core.services.impl.server.tx;

import com.norsanor.ibo.core.services.impl.generics.tx.GenericTransactionServiceImpl;

public class TransactionServiceImpl extends GenericTransactionServiceImpl {
}
