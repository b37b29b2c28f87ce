/*
 * Server-side transaction type that adds nothing to its generic base and only passes the manager,
 * Xid and timeout to it.
 */
package com.norsanor.ibo.core.services.impl.server.tx;

import com.norsanor.ibo.core.services.TransactionManager;
import com.norsanor.ibo.core.services.impl.generics.tx.GenericTransactionImpl;

import javax.transaction.xa.Xid;

public class TransactionImpl extends GenericTransactionImpl {

    public TransactionImpl(TransactionManager txmgr, Xid xid, int timeout) {
        super(txmgr, xid, timeout);
    }

}
