/*
 * Supplies JDBC connections from existing DataSources: a transactional one that init requires and
 * an optional non-transactional one. init gets each through the static helpers initDataSource and
 * initNonTXDataSource, which prefer a JNDI name over an instance held in FactoryProperties, and
 * then reads the completion flags. createConnection picks a DataSource by transaction state,
 * falling back to the transactional one when no non-transactional one is set. When asked, it
 * enlists the connection through a JDBCOnePhaseFakeResource. close sets a flag that
 * createConnection, the two supports methods and setPoolConfiguration check; init does not check
 * it.
 */
package com.norsanor.ibo.core.services.impl.server.rm.pool;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.impl.generics.ThreadLock;
import com.norsanor.ibo.core.services.impl.server.rm.pool.ibods.IntelliBOPoolConfiguration;
import com.norsanor.ibo.core.services.rm.FactoryProperties;
import com.norsanor.ibo.core.services.rm.ResourcePool;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Resource pool handler that delegates to existing JDBC datasources.
 */
public class JDBCDataSourcePoolHandler implements ResourcePool {
    /**
     * Transactional DataSource; init fails when it cannot be obtained.
     */
    private DataSource ds;
    /**
     * Non-transactional DataSource: may be null, or the same object as ds after the fallback in
     * init.
     */
    private DataSource ntxDs;

    public void enlistInTransaction(Object resource, TransactionService tx) {
        throw new UnsupportedOperationException("Not supported, and should not happen in a managed environment (please report this message)");
    }

    /**
     * supportsNonTransactional becomes true even when initNonTXDataSource returns null, because
     * that helper does not throw on a failed lookup.
     */
    private boolean supportsTransactional = false;
    private boolean supportsNonTransactional = false;

    /**
     * Default true; init overrides each one only when its property is non-null, and every resource
     * created for enlistment receives the current values.
     */
    private boolean completionCommitDoCommit = true;
    private boolean completionCommitDoClose = true;
    private boolean completionRollbackDoRollback = true;
    private boolean completionRollbackDoClose = true;

    public boolean supportsTransactional() {
        if (closed) throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "JDBCDataSourcePoolHandler");

        return supportsTransactional;
    }

    public boolean supportsNonTransactional() {
        if (closed) throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "JDBCDataSourcePoolHandler");

        return supportsNonTransactional;
    }

    public void close() {
        if (D.debugIBO_RM_JDBC)
            D.debug("IBO.RM.JDBC", this + "close: called");

        // Only marks the handler closed; the DataSources and connections already issued are
        // untouched.
        closed = true;
    }

    private boolean closed = false;

    public Object createConnection(TransactionService tx, boolean enlistInTransaction, boolean autoCommit) throws Exception {
        if (closed) throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "JDBCDataSourcePoolHandler");

        // The pair is rejected before a connection is taken, because an autoCommit connection
        // would commit outside the transaction that completes the enlisted resource.
        if (enlistInTransaction & autoCommit) // if true and true throw exception
        throw new Exception("Transaction enlistment and autoCommit turned on at the same time");

        Connection con = null;

        // The non-transactional DataSource is used only when no transaction runs and one is set;
        // otherwise ds is used. Example: no transaction and ntxDs null gives a connection from ds
        // instead of an error.
        if ((!tx.isRunningTransaction() & ntxDs != null)) {
            con = ntxDs.getConnection();
        } else {
            con = ds.getConnection();
        }

        try {
            // A failure here is only logged, leaving the driver's autoCommit mode in place.
            con.setAutoCommit(autoCommit);
        } catch (Exception ex) {
            if (D.debugIBO_RM_JDBC)
                D.warn("IBO.RM.JDBC", this + ": Failed to set autoCommit: " + ex.getMessage());
        }

        // A running transaction is also required; without one, an enlist request yields a plain
        // connection.
        if (enlistInTransaction && tx.isRunningTransaction()) {


            if (D.debugIBO_RM_JDBC)
                D.info("IBO.RM.JDBC", this + ": createConnection: trying to enlist resource within transaction tx=" + tx.getTransaction());

            JDBCOnePhaseFakeResource res = new JDBCOnePhaseFakeResource(con,
                    completionCommitDoCommit,
                    completionCommitDoClose,
                    completionRollbackDoRollback,
                    completionRollbackDoClose);

            try {
                tx.getTransaction().enlistResource(res);
            } catch (Exception ex) {
                // The connection is closed because nothing would ever complete it once enlistment
                // failed. Close errors are dropped so that the enlistment exception is the one
                // rethrown.
                try {
                    con.close();
                } catch (Exception ignore) {
                }
                throw ex;
            }

            if (D.debugIBO_RM_JDBC)
                D.info("IBO.RM.JDBC", this + ": createConnection: enlisted resource within transaction tx=" + tx.getTransaction());
        }


        return con;
    }

    public void init(FactoryProperties props, ThreadLock lock) throws Exception {
        // ds is required: initDataSource throws when nothing is found, and that propagates out of
        // init. The flag keeps a repeated init call from looking it up again.
        if (!supportsTransactional) {
            ds = initDataSource(props);
            supportsTransactional = true;
        }

        if (!supportsNonTransactional) {
            // initNonTXDataSource swallows lookup failures and returns null, so this catch sees
            // only other exceptions. A null result still sets supportsNonTransactional, leaving
            // createConnection to use ds.
            try {
                ntxDs = initNonTXDataSource(props);
                supportsNonTransactional = true;
            } catch (Exception ex) {
                // On failure, ds is reused when either property allows it and ds exists.
                // supportsNonTransactional stays false, so a later init tries the lookup again.
                if ((props.isCloneNTXConnectionOnDemand() ||
                        props.isUseTXasNTXifNedded()) &&
                        ds != null) {
                    ntxDs = ds;

                    if (D.debugIBO_RM_JDBC)
                        D.warn("IBO.RM.JDBC", this + ": init: using TX datasource for NTX");
                }
            }
        }

        // Reapplied on every init call, even when both DataSources are already set.
        if (props.getCompleteCommitDoCommit() != null)
            completionCommitDoCommit = props.getCompleteCommitDoCommit().booleanValue();

        if (props.getCompleteCommitDoClose() != null)
            completionCommitDoClose = props.getCompleteCommitDoClose().booleanValue();

        if (props.getCompleteRollbackDoRollback() != null)
            completionRollbackDoRollback = props.getCompleteRollbackDoRollback().booleanValue();

        if (props.getCompleteRollbackDoClose() != null)
            completionRollbackDoClose = props.getCompleteRollbackDoClose().booleanValue();
    }

    public void setPoolConfiguration(IntelliBOPoolConfiguration poolConfiguration) throws Exception {
        if (closed) throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "JDBCDataSourcePoolHandler");

        // When the handler is not closed, this always throws; a closed handler throws the closed
        // error instead.
        throw new Exception("Changing pool properties of underlying DataSource not supported");
    }

    /**
     * Looks up the transactional datasource by JNDI name, or takes the configured instance.
     */
    public static DataSource initDataSource(FactoryProperties props) throws Exception {
        DataSource result = null;

        // A JNDI name takes priority. Any lookup or cast failure is rethrown as a plain Exception
        // that carries only the name and the original message.
        if (props.getJndiName() != null) {
            if (D.debugIBO_RM_JDBC)
                D.debug("IBO.RM.JDBC", "JDBCDataSourcePoolHandler: initDataSource: using JNDI name to retrieve datasource");

            InitialContext ctx = null;
            try {
                ctx = new InitialContext();
                result = (DataSource) ctx.lookup(props.getJndiName());
                if (D.debugIBO_RM_JDBC)
                    D.debug("IBO.RM.JDBC", "JDBCDataSourcePoolHandler: initDataSource: found using JNDI name " + props.getJndiName());
            }

            catch (Exception ex) {
                if (D.debugIBO_RM_JDBC) {
                    D.debug("IBO.RM.JDBC", "JDBCDataSourcePoolHandler: initDataSource: failed to use JNDI datasource, reason: " + ex.getMessage());
                    D.debug("IBO.RM.JDBC", ex.fillInStackTrace());
                }

                throw new Exception("Failed to use JNDI datasource " + props.getJndiName() + ", reason: " + ex.getMessage());
            } finally {
                if (ctx != null) {
                    try {
                        ctx.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        } else {
            if (D.debugIBO_RM_JDBC)
                D.debug("IBO.RM.JDBC", "JDBCDataSourcePoolHandler: initDataSource: using initialized datasource " + props.getJdbcDataSource());

            result = props.getJdbcDataSource();
        }


        // Catches both a JNDI lookup that returned null and a missing configured instance.
        if (result == null)
            throw new Exception("Failed to open DataSource, no JNDI name or DataSource instance passed");

        return result;
    }

    /**
     * Lookup failures are swallowed here; returns null if no nontransactional datasource is found.
     */
    public static DataSource initNonTXDataSource(FactoryProperties props) throws Exception {
        DataSource result = null;

        // Any lookup or cast failure here is swallowed, leaving result null.
        if (props.getNonTxJndiName() != null) {
            InitialContext ctx = null;
            try {
                ctx = new InitialContext();
                result = (DataSource) ctx.lookup(props.getNonTxJndiName());

                if (D.debugIBO_RM_JDBC)
                    D.debug("IBO.RM.JDBC", "JDBCDataSourcePoolHandler: initNonTXDataSource: found using JNDI name " + props.getNonTxJndiName());
            }

            catch (Exception ex) {
            } finally {
                if (ctx != null) {
                    try {
                        ctx.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        } else {

            result = props.getNonTXJdbcDataSource();

            if (D.debugIBO_RM_JDBC)
                D.debug("IBO.RM.JDBC", "JDBCDataSourcePoolHandler: initNonTXDataSource: using initialized datasource " + props.getNonTXJdbcDataSource());
        }

        // This warning is controlled by the public log flag rather than the debug flag.
        if (result == null && D.publicLogIBO_RM_JDBC)
            D.warn("IBO.RM.JDBC", "JDBCDataSourcePoolHandler.initNonTXDataSource - could not acquire non-transactional datasource");

        return result;
    }
}
