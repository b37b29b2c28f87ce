/*
 * Adapts one JDBC Connection to the XAResource interface so a transaction manager can complete it
 * with a plain commit or rollback instead of a real two-phase protocol. prepare always votes
 * XA_OK, so the outcome is decided in commit, in end with TMFAIL, or in rollback, each guided by
 * the four completion flags given at construction. end with TMFAIL may already roll back and
 * close; rollbackOptimization then makes a later rollback skip. start records the xid that
 * recover, equals and hashCode use; the Xid passed to the completion methods is not checked.
 */
package com.norsanor.ibo.core.services.impl.server.rm.pool;

import com.norsanor.ibo.D;

import java.sql.Connection;
import java.sql.SQLException;

import javax.jdo.JDOFatalInternalException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class JDBCOnePhaseFakeResource implements XAResource {
    /**
     * The wrapped connection; this resource commits, rolls back and closes it according to the
     * completion flags.
     */
    private Connection con;
    /**
     * Set by start and read only by recover, equals and hashCode.
     */
    private Xid xid;
    private boolean completionCommitDoCommit;
    private boolean completionCommitDoClose;
    private boolean completionRollbackDoRollback;
    private boolean completionRollbackDoClose;
    // set once end(TMFAIL) has already rolled back, so rollback() skips the work
    private boolean rollbackOptimization;

    public JDBCOnePhaseFakeResource(Connection con,
                                    boolean completionCommitDoCommit,
                                    boolean completionCommitDoClose,
                                    boolean completionRollbackDoRollback,
                                    boolean completionRollbackDoClose) {
        // A null connection is rejected here so that every later completion call can use con
        // directly.
        if (con == null)
            throw new JDOFatalInternalException("[IBO#7004]=javax.jdo.JDOFatalInternalException; Got NullPointerException in constructor, check stack trace for source: XAJDBCOnePhaseResource.Constructor (please report this message)");

        this.con = con;
        this.completionCommitDoCommit = completionCommitDoCommit;
        this.completionCommitDoClose = completionCommitDoClose;
        this.completionRollbackDoRollback = completionRollbackDoRollback;
        this.completionRollbackDoClose = completionRollbackDoClose;
        this.rollbackOptimization = false;
    }

    /**
     * onePhase and txid are ignored; the steps depend only on the flags. Example: with both commit
     * flags true the connection is committed and then closed; with commit false and close true it
     * is only closed.
     */
    public void commit(Xid txid, boolean onePhase) throws XAException {
        try {
            if (completionCommitDoCommit) {
                if (D.debugIBO_RM_JDBC)
                    D.debug("IBO.RM.JDBC", this + ": completion-commit-connection-commit: commit called");
                con.commit();
            } else
            if (D.debugIBO_RM_JDBC)
                D.debug("IBO.RM.JDBC", this + ": completion-commit-connection-commit: nothing");
        }

        catch (SQLException ex) {
            if (D.debugIBO_DATASTORE_JDBC) D.error("IBO.DATASTORE.JDBC", "An error occured on XAJDBCOnePhaseResource.commit");

            ex.printStackTrace();
            // A failed commit is reported to the transaction manager as XA_HEURRB after the stack
            // trace is printed.
            throw new XAException(XAException.XA_HEURRB);
        }

        finally {
            // Runs after both successful and failed commits, so with the close flag set the
            // connection is released either way. A close failure is only logged and does not
            // replace the commit result.
            if (completionCommitDoClose) {
                if (D.debugIBO_RM_JDBC) {
                    D.debug("IBO.RM.JDBC", this + ": completion-commit-connection-close: closed called");
                    D.debug("IBO.RM.JDBC", this + ": physically closing connection  " + con);
                }

                try {
                    con.close();
                } catch (SQLException ex) {
                    if (D.debugIBO_DATASTORE_JDBC) D.error("IBO.DATASTORE.JDBC", "An error occured on XAJDBCOnePhaseResource.close");
                }
                if (D.debugIBO_RM_JDBC)
                    D.info("IBO.RM.JDBC", this + ": Connection closed.");
            } else
            if (D.debugIBO_RM_JDBC)
                D.debug("IBO.RM.JDBC", this + ": completion-commit-connection-close: nothing");
        }
    }

    public void end(Xid txid, int flags) throws XAException {
        // Only TMFAIL acts; TMSUCCESS, TMSUSPEND and other flags leave the connection untouched
        // until commit or rollback.
        switch (flags) {
            case TMFAIL:
                try {
                    if (completionRollbackDoRollback) {
                        if (D.debugIBO_RM_JDBC)
                            D.debug("IBO.RM.JDBC", this + ": completion-rollback-connection-rollback: rollback called");
                        con.rollback();
                    } else
                    if (D.debugIBO_RM_JDBC)
                        D.debug("IBO.RM.JDBC", this + ": completion-rollback-connection-rollback: nothing done");

                    if (completionRollbackDoClose) {
                        if (D.debugIBO_RM_JDBC)
                            D.debug("IBO.RM.JDBC", this + ": completion-rollback-connection-close: closed called");
                        con.close();
                        if (D.debugIBO_RM_JDBC)
                            D.info("IBO.RM.JDBC", this + ": Connection closed");
                    } else
                    if (D.debugIBO_RM_JDBC)
                        D.debug("IBO.RM.JDBC", this + ": completion-rollback-connection-close: nothing");

                    // Set only after the rollback and close steps both succeed. If either throws,
                    // the flag stays false and rollback() will run the same steps again.
                    rollbackOptimization = true;
                } catch (SQLException ex) {
                    if (D.debugIBO_RM_JDBC) {
                        D.debug("IBO.RM.JDBC", this + ": An error occured on XAJDBCOnePhaseResource.rollback");

                        D.debug("IBO.RM.JDBC", this + ": " + ex.fillInStackTrace());
                    }

                    // The failure is reported as XA_HEURRB, which the transaction manager receives
                    // from end.
                    throw new XAException(XAException.XA_HEURRB);
                }
                break;
        }
    }

    public void forget(Xid txid) throws XAException {
    }

    public int getTransactionTimeout() throws XAException {
        // No timeout is kept: 0 is reported, and setTransactionTimeout refuses any value by
        // returning false.
        return 0;
    }

    public boolean isSameRM(XAResource other) throws XAException {
        // Decided by equals, so a different wrapper counts as the same resource manager only if it
        // wraps an equal connection under an equal recorded xid.
        return this.equals(other);
    }

    public int prepare(Xid txid) throws XAException {
        // Nothing is prepared, so the vote is always OK; the actual commit, and any failure of it,
        // happen later in commit.
        return XAResource.XA_OK;
    }

    public Xid[] recover(int flag) throws XAException {
        // Reports only the xid of the last start; before any start the array is empty.
        if (xid == null)
            return new Xid[0];
        return new Xid[]{xid};
    }

    public void rollback(Xid txid) throws XAException {
        // Skipped when end(TMFAIL) has already completed the connection, so it is not rolled back
        // or closed twice.
        if (!rollbackOptimization) {
            try {
                if (completionRollbackDoRollback) {
                    if (D.debugIBO_RM_JDBC)
                        D.debug("IBO.RM.JDBC", this + ": completion-rollback-connection-rollback: rollback called");
                    con.rollback();
                } else
                if (D.debugIBO_RM_JDBC)
                    D.debug("IBO.RM.JDBC", this + ": completion-rollback-connection-rollback: nothing done");

                if (completionRollbackDoClose) {
                    if (D.debugIBO_RM_JDBC)
                        D.debug("IBO.RM.JDBC", this + ": completion-rollback-connection-close: closed called");
                    con.close();
                    if (D.debugIBO_RM_JDBC)
                        D.info("IBO.RM.JDBC", this + ": Connection closed.");
                } else
                if (D.debugIBO_RM_JDBC)
                    D.debug("IBO.RM.JDBC", this + ": completion-rollback-connection-close: nothing");
            } catch (SQLException ex) {
                if (D.debugIBO_RM_JDBC)
                    D.error("IBO.RM.JDBC", "An error occured on XAJDBCOnePhaseResource.rollback");

                throw new XAException(XAException.XA_HEURRB);
            }
        }
    }

    public boolean setTransactionTimeout(int seconds) throws XAException {
        return false;
    }

    public void start(Xid txid, int flags) throws XAException {
        // Each call replaces the stored xid; flags such as TMJOIN or TMRESUME are not
        // distinguished.
        xid = txid;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o instanceof JDBCOnePhaseFakeResource) {
            JDBCOnePhaseFakeResource other = (JDBCOnePhaseFakeResource) o;

            // The other side must have a non-null xid, so before start two distinct wrappers never
            // compare equal, even around the same connection.
            if (other.con.equals(con) &&
                    other.xid != null && other.xid.equals(xid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Override Object.hashCode() to implement "equals" comparison.
     */
    public int hashCode() {
        // Uses only the xid, which equal objects share. The value is 0 before start and changes
        // once start sets xid, so a hash-based collection that holds the resource before start
        // will not find it afterwards.
        return xid == null ? 0 : xid.hashCode();
    }

}
