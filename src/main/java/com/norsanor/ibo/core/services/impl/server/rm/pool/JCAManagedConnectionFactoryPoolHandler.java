/*
 * Supplies JDBC connections from DataSources built by JCA ManagedConnectionFactory objects: one
 * for transactional work and, optionally, one for non-transactional work. init must run first. It
 * finds each factory by JNDI name or by instantiating a configured class, asks it for a connection
 * factory that must be a DataSource, and reads the commit and rollback completion flags.
 * createConnection then picks the DataSource by whether the TransactionService has a running
 * transaction. When asked, it enlists the connection through a JDBCOnePhaseFakeResource that
 * carries those flags. close only sets a flag that makes the guarded methods throw.
 */
package com.norsanor.ibo.core.services.impl.server.rm.pool;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.impl.generics.ThreadLock;
import com.norsanor.ibo.core.services.impl.server.rm.pool.ibods.IntelliBOPoolConfiguration;
import com.norsanor.ibo.core.services.rm.FactoryProperties;
import com.norsanor.ibo.core.services.rm.ResourcePool;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.resource.spi.ManagedConnectionFactory;
import javax.sql.DataSource;

/**
 * Resource pool handler that obtains its datasources from JCA managed connection factories.
 */
public class JCAManagedConnectionFactoryPoolHandler implements ResourcePool {
    /**
     * Transactional DataSource set by init; createConnection uses it whenever a transaction is
     * running, even if enlistment was not requested.
     */
    private DataSource ds;
    /**
     * Non-transactional DataSource. After a failed lookup it may be the same object as ds when
     * either fallback property is set; otherwise it stays null.
     */
    private DataSource ntxDs;

    public void enlistInTransaction(Object resource, TransactionService tx) {
        // Enlistment is done inside createConnection instead, so this entry point always throws.
        throw new UnsupportedOperationException("Not supported, and should not happen in a managed environment (please report this message)");
    }

    public void setPoolConfiguration(IntelliBOPoolConfiguration poolConfiguration) throws Exception {

        // Pool settings are not changed through this handler, so this always throws, and it has no
        // closed check, so it throws the same way before and after close.
        throw new Exception("Changing pool properties of underlying DataSource not supported");

    }

    /**
     * Set only when init obtains the matching DataSource, which stops a repeated init call from
     * looking that factory up again.
     */
    private boolean supportsTransactional = false;
    private boolean supportsNonTransactional = false;

    /**
     * Default true; init overrides each one only when its property is non-null, and each enlisted
     * resource receives the values current when createConnection runs.
     */
    private boolean completionCommitDoCommit = true;
    private boolean completionCommitDoClose = true;
    private boolean completionRollbackDoRollback = true;
    private boolean completionRollbackDoClose = true;

    public boolean supportsTransactional() {
        if (closed) throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "JCAManagedConnectionFactoryPoolHandler");

        return supportsTransactional;
    }

    public boolean supportsNonTransactional() {
        if (closed) throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "JCAManagedConnectionFactoryPoolHandler");

        return supportsNonTransactional;
    }

    public void init(FactoryProperties props, ThreadLock lock) throws Exception {
        if (closed) throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "JCAManagedConnectionFactoryPoolHandler");

        // A JNDI name wins over a class name. A class name is used only when no factory instance
        // is configured, and any other combination throws. Failures here propagate out of init, so
        // transactional support is required.
        if (!supportsTransactional) {
            try {
                ManagedConnectionFactory mcf = null;

                if (props.getJndiName() != null) {
                    InitialContext ctx = new InitialContext();

                    try {
                        mcf = (ManagedConnectionFactory) ctx.lookup(props.getJndiName());
                    } finally {
                        // Closing the naming context is best effort, so its failure cannot hide
                        // the lookup result or the lookup's own exception.
                        try { ctx.close(); } catch (Exception ignore) {}
                    }
                } else if (props.getJcaConnectionFactory() == null && props.getJcaConnectionFactoryClassName() != null) {
                    mcf = (ManagedConnectionFactory) JDOUtilities.newInstance(null,
                            null,
                            props.getJcaConnectionFactoryClassName());
                } else
                    throw new Exception("Could not initialize ManagedConnectionFactory of type " +
                            props.getJcaConnectionFactoryClassName() +
                            " using new instance");

                if (mcf != null) {
                    // The factory is asked for a connection factory without a ConnectionManager,
                    // and the object it returns must itself be a DataSource or init fails.
                    Object temp = mcf.createConnectionFactory();

                    if (temp instanceof DataSource)
                        ds = (DataSource) temp;
                    else
                        throw new Exception("ManagedConnectionFactory did not return instance of javax.sql.DataSource");

                    supportsTransactional = true;
                } else
                    throw new Exception("Could not initialize ManagedConnectionFactory: no valid initialization method found");
            } catch (Exception ex) {
                // Rethrown unchanged, so the caller sees the original exception type and message.
                throw ex;
            }
        }

        // Same steps for the non-transactional factory, except that any failure is swallowed
        // instead of ending init.
        if (!supportsNonTransactional) {
            try {
                ManagedConnectionFactory mcf = null;

                if (props.getNonTxJndiName() != null) {
                    InitialContext ctx = new InitialContext();

                    try {
                        mcf = (ManagedConnectionFactory) ctx.lookup(props.getNonTxJndiName());
                    } finally {
                        try { ctx.close(); } catch (Exception ignore) {}
                    }
                } else if (props.getNonTXJcaConnectionFactory() == null && props.getNonTXJcaConnectionFactoryClassName() != null) {
                    mcf = (ManagedConnectionFactory) JDOUtilities.newInstance(null,
                            null,
                            props.getNonTXJcaConnectionFactoryClassName());
                } else
                    throw new Exception("Could not initialize ManagedConnectionFactory of type " +
                            props.getNonTXJcaConnectionFactoryClassName() +
                            " using new instance");

                if (mcf != null) {
                    Object temp = mcf.createConnectionFactory();

                    if (temp instanceof DataSource)
                        ntxDs = (DataSource) temp;
                    else
                        throw new Exception("ManagedConnectionFactory did not return instance of javax.sql.DataSource");

                    supportsNonTransactional = true;
                } else
                    throw new Exception("Could not initialize ManagedConnectionFactory: no valid initialization method found");
            } catch (Exception ex) {
                // Fallback: if either property is set and the transactional DataSource exists,
                // non-transactional requests reuse it. supportsNonTransactional stays false, so a
                // later init retries this lookup.
                if ((props.isUseTXasNTXifNedded() || props.isCloneNTXConnectionOnDemand()) && ds != null) {
                    ntxDs = ds;
                }

                // This warning is written for every failed lookup, including when the fallback was
                // applied.
                if (D.debugIBO_RM_JDBC)
                    D.warn("IBO.RM.JDBC", this + ": init: could non acquire non-transactional datasource");
            }
        }

        // Completion flags are reapplied on every init call, even a repeated one that skips both
        // lookups.
        if (props.getCompleteCommitDoCommit() != null)
            completionCommitDoCommit = props.getCompleteCommitDoCommit().booleanValue();

        if (props.getCompleteCommitDoClose() != null)
            completionCommitDoClose = props.getCompleteCommitDoClose().booleanValue();

        if (props.getCompleteRollbackDoRollback() != null)
            completionRollbackDoRollback = props.getCompleteRollbackDoRollback().booleanValue();

        if (props.getCompleteRollbackDoClose() != null)
            completionRollbackDoClose = props.getCompleteRollbackDoClose().booleanValue();
    }

    public Object createConnection(TransactionService tx, boolean enlistInTransaction, boolean autoCommit) throws Exception {
        if (closed) throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "JCAManagedConnectionFactoryPoolHandler");

        // The pair is rejected before any connection is taken: an enlisted connection is completed
        // through the fake resource, and autoCommit would commit its work outside that
        // transaction.
        if (enlistInTransaction & autoCommit) // if true and true throw exception
        throw new Exception("Transaction enlistment and autoCommit turned on at the same time");

        Connection con = null;

        // Example: with no running transaction and ntxDs null (no lookup and no fallback), this
        // throws. With a running transaction, ds is used even when enlistInTransaction is false.
        if (!tx.isRunningTransaction()) {
            if (ntxDs == null)
                throw new Exception("Nontransactional connection requested, but no nontransactional datasource was found (cloneNTXConnectionOnDemand is set to FALSE or useTXasNTXifNedded is set to false)");

            con = ntxDs.getConnection();
        } else
            con = ds.getConnection();

        try {
            // A failure to set autoCommit is only logged, so the connection keeps whatever mode
            // the driver gave it.
            con.setAutoCommit(autoCommit);
        } catch (Exception ex) {
            if (D.debugIBO_RM_JDBC)
                D.warn("IBO.RM.JDBC", this + ": Failed to set autoCommit: " + ex.getMessage());
        }

        // Enlistment needs both the request and a running transaction; an enlist request without a
        // transaction returns a plain, unenlisted connection.
        if (enlistInTransaction && tx.isRunningTransaction()) {


            if (D.debugIBO_RM_JDBC)
                D.info("IBO.RM.JDBC", this + ": createConnection: trying to enlist resource within transaction xid=" + tx.getTransaction());

            try {
                JDBCOnePhaseFakeResource res = new JDBCOnePhaseFakeResource(con,
                        completionCommitDoCommit,
                        completionCommitDoClose,
                        completionRollbackDoRollback,
                        completionRollbackDoClose);

                tx.getTransaction().enlistResource(res);
            } catch (Exception ex) {
                // When enlistment fails, no resource will ever complete this connection, so it is
                // closed here before the original exception is rethrown.
                try {
                    con.close();
                } catch (Exception closeEx) {
                    if (D.debugIBO_RM_JDBC)
                        D.warn("IBO.RM.JDBC", this + ": Failed to close connection: " + closeEx.getMessage());
                }

                throw ex;
            }

            if (D.debugIBO_RM_JDBC)
                D.info("IBO.RM.JDBC", this + ": createConnection: enlisted resource within transaction tx=" + tx.getTransaction());
        }

        return con;
    }

    public void close() {
        if (D.debugIBO_RM_JDBC)
            D.warn("IBO.RM.JDBC", this + ": close: called");

        // Only the flag is set; the DataSources and connections already handed out are left as
        // they are.
        closed = true;
    }

    private boolean closed = false;
}
