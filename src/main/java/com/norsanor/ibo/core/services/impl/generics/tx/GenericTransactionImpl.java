/*
 * Coordinates one transaction identified by an Xid, using status codes from
 * javax.transaction.Status to gate every operation. Enlisted XA resources sit in a list with a
 * parallel validity array, alongside around, datastore and normal synchronization lists, an
 * optional user synchronization and a set of transaction-ended listeners. commit drives everything
 * in one call: around and datastore before-completion callbacks, end, prepare, normal
 * before-completion callbacks, resource commit, then after-completion callbacks, falling back to
 * rollback0 and an ExtRollbackException on failure. xaP1 runs the steps up to prepare, and
 * xaP2commit or xaP2rollback finishes, so both phases can be driven separately. commit, rollback0,
 * xaP2commit and xaP2rollback all stop the timeout thread started by the constructor and remove
 * the Xid from the transaction manager.
 */
package com.norsanor.ibo.core.services.impl.generics.tx;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.IBOTransaction;
import com.norsanor.ibo.core.services.TransactionManager;
import com.norsanor.ibo.core.services.datastore.DataStoreSynchronization;
import com.norsanor.ibo.core.services.impl.generics.timeout.TimeoutListener;
import com.norsanor.ibo.core.services.impl.generics.timeout.TimeoutThread;
import com.norsanor.ibo.exception.ExtRollbackException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.jdo.JDOException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * This is the main generic class containing transactionMangement.
 */
public abstract class GenericTransactionImpl implements IBOTransaction, TimeoutListener {

    /**
     * Snapshot returned by getInfo; the lists and array are fresh copies taken under the monitor,
     * so changing them does not affect the transaction, though the elements are shared.
     */
    public class Info {

        public boolean[] bitmapValidResources;
        public LinkedList listSynchronizations;
        public LinkedList listXAResources;
        public int status;
        public Xid xid;
    }

    /**
     * Callback applied to each enlisted resource by fireOutXAResourceEvent, which also keeps
     * currentlyOperatedResourceNumber equal to the list index of the resource passed to
     * operateWith.
     */
    protected abstract class XAResourceOperation {

        /**
         * Starts at 0 and is set to the next index after each resource, so during the call for the
         * third resource it reads 2; prepare_call uses it to clear that resource's validity flag.
         */
        protected int currentlyOperatedResourceNumber = 0;

        /**
         * Any exception thrown here is caught and collected by fireOutXAResourceEvent instead of
         * stopping the loop.
         */
        public abstract void operateWith(final XAResource res) throws Exception;
    }

    /**
     * Flag passed to XAResource.end. TMNOFLAGS means end has not been sent yet; commit and xaP1
     * set TMSUCCESS or TMFAIL before the end phase, and rollback0 and xaP2rollback rely on that to
     * skip a second end call.
     */
    private int _tmEndFlag = XAResource.TMNOFLAGS;
    /**
     * Kept the same length as listXAResources by enlistResource and delistResource, one flag per
     * resource at the same index. A false entry means commit and rollback skip the resource;
     * prepare clears it for a read-only answer or a failed prepare.
     */
    boolean[] bitmapValidResources = new boolean[0];
    /**
     * Synchronizations notified first in commit, before the datastore ones, and notified after
     * completion after the normal ones.
     */
    private LinkedList listAroundSynchronizations = new LinkedList();
    /**
     * Datastore callbacks receive a boolean instead of a status; before-completion failures here
     * block the commit, after-completion failures are ignored.
     */
    private LinkedList listDataStoreSynchronizations = new LinkedList();
    /**
     * Normal synchronizations get their before-completion call only after all resources have been
     * prepared.
     */
    private LinkedList listSynchronizations = new LinkedList();
    private LinkedList listXAResources = new LinkedList();
    /**
     * Holds a javax.transaction.Status code; it is written under the monitor except in the last
     * steps of xaP1, rollback0 and xaP2rollback.
     */
    private int status;
    /**
     * Stays null when the constructor received a timeout of zero or less.
     */
    private Thread timeoutThread;
    private HashSet transactionEndedListeners = new HashSet();
    private Synchronization userSync;
    private Xid xid;
    /**
     * Derived once from the Xid by TXUtils and used only in exception messages.
     */
    private byte[] xidByteArray;
    /**
     * May be null; each use is guarded so removal from the manager's list is simply skipped.
     */
    private TransactionManager _tm;

    /**
     * Creates a new instance of GenericTransactionImpl.
     */
    public GenericTransactionImpl(final TransactionManager _tm, final Xid xid, final int transactionTimeoutMillis) {
        // A new transaction starts ACTIVE with no end flag, so enlistment and all registration
        // methods are open right away.
        super();
        this._tm = _tm;
        this.xid = xid;
        this.status = Status.STATUS_ACTIVE;
        this.xidByteArray = TXUtils.xidToByteArray(xid);
        this._tmEndFlag = XAResource.TMNOFLAGS;
        // Only a positive timeout starts the thread, which later calls timeoutOccured on this
        // instance; for example 0 or -1 means no timeout at all.
        if (transactionTimeoutMillis > 0) {
            this.timeoutThread = new TimeoutThread(this, transactionTimeoutMillis);
            this.timeoutThread.start();
        }

        if (D.publicLogIBO_JTA) {
            D.info("IBO.JTA", "tx begin: xid=" + xid);
        }
    }

    /**
     * Adds a synchronization to the around list. Outside ACTIVE, the rollback-related states
     * (ROLLEDBACK, MARKED_ROLLBACK, ROLLING_BACK) give RollbackException and every other state
     * gives IllegalStateException.
     */
    public final void addAroundSynchronization(final Synchronization sync) throws RollbackException, IllegalStateException,
            SystemException {
        synchronized (this) {
            if (status != Status.STATUS_ACTIVE) {
                if (status == Status.STATUS_ROLLEDBACK || status == Status.STATUS_MARKED_ROLLBACK
                        || status == Status.STATUS_ROLLING_BACK) {
                    throw new RollbackException("Transaction " + xid + " marked for rollback");
                } else {
                    throw new IllegalStateException("Transaction " + xid + " not in active state");
                }
            }
            // A null argument passes the status check but is not stored, so the fire methods never
            // see a null entry.
            if (sync != null) {
                this.listAroundSynchronizations.add(sync);
            }
        }
    }

    /**
     * Same state rules as addAroundSynchronization, applied to the datastore list.
     */
    public final void addDataStoreSynchronization(final DataStoreSynchronization sync) throws RollbackException,
            IllegalStateException, SystemException {
        synchronized (this) {
            if (status != Status.STATUS_ACTIVE) {
                if (status == Status.STATUS_ROLLEDBACK || status == Status.STATUS_MARKED_ROLLBACK
                        || status == Status.STATUS_ROLLING_BACK) {
                    throw new RollbackException("Transaction " + xid + " marked for rollback");
                } else {
                    throw new IllegalStateException("Transaction " + xid + " not in active state");
                }
            }
            if (sync != null) {
                this.listDataStoreSynchronizations.add(sync);
            }
        }
    }

    /**
     * No status check; the set keeps each listener once, so adding the same listener twice
     * notifies it only once.
     */
    public void addTransactionEndedListener(final TransactionEndedListener l) {
        synchronized (this) {
            transactionEndedListeners.add(l);
        }
    }

    /**
     * Returns a copy one longer with the new flag at the end, matching a resource appended to
     * listXAResources; for example [true,false] with true gives [true,false,true].
     */
    private boolean[] booleanAddOne(final boolean[] target, final boolean shouldBeTrue) {
        final boolean[] result = new boolean[target.length + 1];
        System.arraycopy(target, 0, result, 0, target.length);
        result[result.length - 1] = shouldBeTrue;
        return result;
    }

    /**
     * Returns a copy one shorter without the entry at index; for example removing index 1 from
     * [a,b,c] copies a, then c into position 1, giving [a,c].
     */
    private boolean[] booleanRemoveOne(final boolean[] target, final int index) {
        final boolean[] result = new boolean[target.length - 1];
        System.arraycopy(target, 0, result, 0, index);
        System.arraycopy(target, index + 1, result, index, target.length - index - 1);
        return result;
    }

    /**
     * Runs the whole two-phase sequence in one call. Exceptions from callbacks and resources are
     * gathered per phase instead of thrown, and any of them (or a MARKED_ROLLBACK start) switches
     * later phases to the rollback path. Only the start state is checked: ACTIVE or
     * MARKED_ROLLBACK.
     */
    public final void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException,
            SystemException {

        // Once false it never returns to true; each later phase tests it to decide whether to run.
        boolean commitPossible;
        if (D.debugIBO_JTA) {
            D.info("IBO.JTA", this + ".commit: begins for xid " + this.xid);
            D.info("IBO.JTA", this + " status:  " + status);
        }

        if (D.publicLogIBO_JTA) {
            D.info("IBO.JTA", "tx commit: xid=" + xid);
        }

        // Built when some resources fail to commit and thrown only after the timeout thread is
        // stopped and the transaction is removed from the manager.
        HeuristicMixedException _hmexception = null;

        commitPossible = true;

        // Each array stays null when its phase is skipped; the rollback branch at the end checks
        // for null and empty before collecting.
        Exception[] _exceptionsFromBeforeAroundSync = null;
        Exception[] _exceptionsFromDataStoreSync = null;
        Exception[] _exceptionsFromNormalSync = null;
        Exception[] _exceptionsFromEnd = null;
        Exception[] _exceptionsFromPrepare = null;
        Exception[] _exceptionsFromCommit = null;
        SystemException _exceptionFromRollback = null;

        // Everything up to the after-completion callbacks runs while holding the monitor, so
        // registration and enlistment calls from other threads wait until the outcome is settled.
        synchronized (this) {

            // Any other state, for example COMMITTED or PREPARED, is rejected before anything is
            // changed.
            if (status == Status.STATUS_ACTIVE || status == Status.STATUS_MARKED_ROLLBACK) {
                // ok
            } else {
                if (D.debugIBO_JTA) {
                    D.info("IBO.JTA", this + ".commit: transaction in unknown state: " + status + " for transaction " + this
                            + " for xid " + xid);
                }

                throw new IllegalStateException("Transaction " + xid + " in unknown state: " + status);
            }

            // Moving to PREPARING also means the next test cannot match, so only a transaction
            // that started as MARKED_ROLLBACK takes the second branch.
            if (status == Status.STATUS_ACTIVE) {
                commitPossible = true;
                this.status = Status.STATUS_PREPARING;
                this._tmEndFlag = XAResource.TMSUCCESS;
            }

            // A marked transaction still runs the end phase, with TMFAIL, but skips all
            // before-completion callbacks and prepare.
            if (status == Status.STATUS_MARKED_ROLLBACK) {
                if (D.debugIBO_JTA) {
                    D.warn("IBO.JTA", this + ".commit: commit failed, because marked rollback");
                }

                commitPossible = false;
                this.status = Status.STATUS_ROLLING_BACK;
                this._tmEndFlag = XAResource.TMFAIL;
            }

            if (D.debugIBO_JTA) {
                D.info("IBO.JTA", this + ".commit: phase #0 (aroundSync)");
            }

            // Around synchronizations see COMMITTING in their before-completion call; any
            // exception stops the commit.
            if (commitPossible) {
                // ////////////////////
                // phase 0 call around synchronizations before_completion

                _exceptionsFromBeforeAroundSync = fireToSynchronizations(true, Status.STATUS_COMMITTING,
                        this.listAroundSynchronizations, null);
                if (_exceptionsFromBeforeAroundSync != null && _exceptionsFromBeforeAroundSync.length != 0) {
                    if (D.debugIBO_JTA) {
                        D.warn("IBO.JTA",
                                this + ".commit: commit failed, switch at before around_sync call");
                    }
                    commitPossible = false;
                }
            }
            if (D.debugIBO_JTA) {
                D.info("IBO.JTA", this + ".commit: phase #0 (dataStore sync)");
            }

            // commitPossible is always true at this point, so datastore synchronizations are told
            // a commit is intended.
            if (commitPossible) {
                // ////////////////////////////////////////////////////////////////////////////////////
                // //////////////////// phase 0 call datastore before

                _exceptionsFromDataStoreSync = this.fireToDataStoreSynchronizationsBeforeCompletion(commitPossible,
                        this.listDataStoreSynchronizations);
                if (_exceptionsFromDataStoreSync != null && _exceptionsFromDataStoreSync.length != 0) {
                    if (D.debugIBO_JTA) {
                        D.warn("IBO.JTA",
                                this + ".commit: commit failed, switch at before around_sync call");
                    }
                    commitPossible = false;
                }
            }
            // COMMITTING if all before-completion callbacks succeeded, otherwise ROLLING_BACK;
            // until here the status was PREPARING, which is why enlistResource accepts resources
            // enlisted from these callbacks.
            this.setStatus(commitPossible, Status.STATUS_COMMITTING, Status.STATUS_ROLLING_BACK);
            // Start phase 1
            if (D.debugIBO_JTA) {
                D.info("IBO.JTA", this + ".commit: phase #1");
            }
            {
                // The end phase runs whatever the earlier outcome was, since every started
                // resource must be ended. The flag was fixed at the start: TMSUCCESS for an ACTIVE
                // start even if a callback failed, TMFAIL for a MARKED_ROLLBACK start.
                final XAResourceOperation end_call = new XAResourceOperation() {

                    @Override
                    public void operateWith(final XAResource res) throws Exception {
                        if (D.debugIBO_JTA) {
                            D.info("IBO.JTA", this + ".commit phase #1 firing end to res=" + res);
                        }
                        res.end(xid, _tmEndFlag);
                    }
                };
                // Sent to every resource, valid or not, and failures do not clear validity flags.
                _exceptionsFromEnd = fireOutXAResourceEvent(end_call, false, false);
                if (_exceptionsFromEnd.length != 0) {
                    if (D.debugIBO_JTA) {
                        D.warn("IBO.JTA", this + ".commit: failed, switch to end call");
                    }

                    commitPossible = false;
                }
            }

            // start phase 2
            if (D.debugIBO_JTA) {
                D.info("IBO.JTA", this + ".commit: phase #2.1");
            }
            // Prepare is skipped when any earlier step failed, so every resource keeps its
            // validity flag for the rollback.
            if (commitPossible) {
                final XAResourceOperation prepare_call = new XAResourceOperation() {

                    @Override
                    public void operateWith(final XAResource res) throws Exception {
                        int result;
                        if (D.debugIBO_JTA) {
                            D.info("IBO.JTA", this + ".commit phase #2.1 firing prepare to res=" + res);
                        }
                        result = res.prepare(xid);

                        // Only XA_OK and XA_RDONLY count as success; any other return value is
                        // turned into an exception so the resource is treated as failed.
                        if (result != XAResource.XA_OK && result != XAResource.XA_RDONLY) {
                            throw new Exception("XAResource " + res + " answered in transaction " + xidByteArray
                                    + " with unknown return value during prepare: " + result + ", assuming prepare failed");
                        }

                        // A read-only resource needs no second phase, so its flag is cleared and
                        // the commit and rollback loops skip it.
                        if (result == XAResource.XA_RDONLY) {
                            GenericTransactionImpl.this.bitmapValidResources[this.currentlyOperatedResourceNumber] = false;
                        }
                    }
                };
                // A resource whose prepare throws is invalidated as well, so the later rollback
                // does not reach it.
                _exceptionsFromPrepare = fireOutXAResourceEvent(prepare_call, false, true);
                if (_exceptionsFromPrepare.length != 0) {
                    if (D.debugIBO_JTA) {
                        D.warn("IBO.JTA",
                                this + ".commit: commit failed, switch at prepare call");
                    }
                    commitPossible = false;
                }
            }
            // PREPARED when all resources prepared, otherwise ROLLING_BACK.
            this.setStatus(commitPossible, Status.STATUS_PREPARED, Status.STATUS_ROLLING_BACK);

            if (D.debugIBO_JTA) {
                D.info("IBO.JTA", this + ".commit: phase #2.2");
            }

            // Normal synchronizations run only after a successful prepare; the user
            // synchronization, if set, is called after the list.
            if (commitPossible) {
                // ////////////////////////////////////////////////////////////////////////////////////
                // //////////////////// phase 2.2 call normal synchronizations before_completion

                _exceptionsFromNormalSync = this.fireToSynchronizations(true, Status.STATUS_COMMITTING, this.listSynchronizations,
                        this.getSynchronization());
                if (_exceptionsFromNormalSync != null && _exceptionsFromNormalSync.length != 0) {
                    if (D.debugIBO_JTA) {
                        D.warn("IBO.JTA", this
                                + ".commit failed, switch at before normal sync call");
                    }
                    commitPossible = false;
                }
            }
            // Moves PREPARED to COMMITTING, or to ROLLING_BACK when a normal before-completion
            // callback failed.
            this.setStatus(commitPossible, Status.STATUS_COMMITTING, Status.STATUS_ROLLING_BACK);
            if (D.debugIBO_JTA) {
                D.info("IBO.JTA", this + ".commit: phase #3.1");
            }

            // From here on a failure no longer turns into a rollback: commitPossible stays true
            // and the error is reported as a heuristic outcome.
            if (commitPossible) {
                final XAResourceOperation commit_call = new XAResourceOperation() {

                    @Override
                    public void operateWith(final XAResource res) throws Exception {
                        try {
                            if (D.debugIBO_JTA) {
                                D.info("IBO.JTA", this
                                        + ".commit phase #3.1 firing commit to res=" + res);
                            }
                            // The false argument asks for a second-phase commit, as the resources
                            // were prepared above.
                            res.commit(xid, false);
                        } catch (final Exception ex) {
                            // After a failed commit the resource is asked to forget the branch;
                            // errors from forget are dropped so the original exception is the one
                            // collected.
                            try {
                                res.forget(xid);
                            } catch (final Exception ignored) {
                            }
                            throw ex;
                        }
                    }
                };
                // Only valid resources are committed; read-only and failed-prepare resources are
                // skipped.
                _exceptionsFromCommit = fireOutXAResourceEvent(commit_call, true, false);
                if (_exceptionsFromCommit.length != 0) {
                    // The message lists every failed commit through writeExceptionsFromCommit,
                    // which also prints their stack traces.
                    _hmexception = new HeuristicMixedException(
                            "Could not commit some ressources for ta " + xid + ", state follows: " +
                                    "result of commit phase: " + this.writeExceptionsFromCommit(_exceptionsFromCommit) +
                                    ". No retry possible - transaction for those resources could be pending now, administrative action may be required.");
                }
            }
            // COMMITTED even when some resources failed to commit, because commitPossible is still
            // true.
            this.setStatus(commitPossible, Status.STATUS_COMMITTED, Status.STATUS_ROLLING_BACK);
            // ////////////////////////////////////////////////////////////////////////////////
            // /////////////////// phase 3 call after_completion synchronizations

            if (D.debugIBO_JTA) {
                D.info("IBO.JTA", this + ".commit: phase #3.2");
            }
            // Normal synchronizations and the user synchronization learn the outcome before the
            // around synchronizations do.
            if (commitPossible) {
                this.fireToSynchronizations(false, Status.STATUS_COMMITTED, this.listSynchronizations, this.getSynchronization());
            } else {
                this.fireToSynchronizations(false, Status.STATUS_ROLLEDBACK, this.listSynchronizations, this.getSynchronization());
            }

            if (D.debugIBO_JTA) {
                D.info("IBO.JTA", this + ".commit: phase #3.3");
            }
            if (commitPossible) {
                this.fireToSynchronizations(false, Status.STATUS_COMMITTED, this.listAroundSynchronizations, null);
            } else {
                this.fireToSynchronizations(false, Status.STATUS_ROLLEDBACK, this.listAroundSynchronizations, null);
            }

            // Datastore callbacks get the outcome as a boolean; exceptions from them are ignored.
            this.fireToDataStoreSynchronizationsAfterCompletion(commitPossible, this.listDataStoreSynchronizations);
            // ROLLING_BACK is kept on failure because rollback0, called below, accepts only
            // ACTIVE, ROLLING_BACK or MARKED_ROLLBACK.
            this.setStatus(commitPossible, Status.STATUS_NO_TRANSACTION, Status.STATUS_ROLLING_BACK);
        }

        // Runs outside the monitor, after the outcome has been decided.
        TimeoutThread.killTimeoutThread(this.timeoutThread);

        if (this.internal_getTransactionManager() != null) {
            this.internal_getTransactionManager().removeTransactionFromInternalList(xid);
        }

        // A heuristic failure skips the transaction-ended listeners and the reset of the lists.
        if (_hmexception != null) {
            throw _hmexception;
        }

        // Reached when a MARKED_ROLLBACK start or any failure before resource commit cleared
        // commitPossible.
        if (!commitPossible) {
            try {
                if (D.debugIBO_JTA) {
                    this.printExceptions(_exceptionsFromBeforeAroundSync,
                            "------------ Exception from BEFORE AROUND SYNC follows: --------------");
                    this.printExceptions(_exceptionsFromDataStoreSync,
                            "------------ Exception from BEFORE DATASTORE SYNC follows: ----------");
                    this.printExceptions(_exceptionsFromNormalSync,
                            "------------ Exception from BEFORE NORMAL SYNC follows: -----------");
                    this.printExceptions(_exceptionsFromEnd, "------------ Exception from END follows: --------------");
                    this.printExceptions(_exceptionsFromPrepare,
                            "------------ Exception from PREPARE follows: ----------");
                    this.printExceptions(_exceptionsFromCommit, "------------ Exception from COMMIT follows: -----------");
                }

                // Passing false keeps the datastore before-completion callbacks from running
                // again. Because the end flag is already TMSUCCESS or TMFAIL, rollback0 also skips
                // the end and after-completion calls already made above and only rolls back the
                // valid resources.
                this.rollback0(false);
            } catch (final IllegalStateException ex) {
                // ignore
            } catch (final SystemException ex) {
                // reported together with the other exceptions below
                _exceptionFromRollback = ex;
            }

            // Exceptions are collected in phase order: around, datastore, normal synchronizations,
            // then end, prepare, commit, and the rollback failure last.
            final List allExceptions = new ArrayList();

            if (_exceptionsFromBeforeAroundSync != null && _exceptionsFromBeforeAroundSync.length != 0) {
                allExceptions.addAll(Arrays.asList(_exceptionsFromBeforeAroundSync));
            }
            if (_exceptionsFromDataStoreSync != null && _exceptionsFromDataStoreSync.length != 0) {
                allExceptions.addAll(Arrays.asList(_exceptionsFromDataStoreSync));
            }
            if (_exceptionsFromNormalSync != null && _exceptionsFromNormalSync.length != 0) {
                allExceptions.addAll(Arrays.asList(_exceptionsFromNormalSync));
            }
            if (_exceptionsFromEnd != null && _exceptionsFromEnd.length != 0) {
                allExceptions.addAll(Arrays.asList(_exceptionsFromEnd));
            }
            if (_exceptionsFromPrepare != null && _exceptionsFromPrepare.length != 0) {
                allExceptions.addAll(Arrays.asList(_exceptionsFromPrepare));
            }
            if (_exceptionsFromCommit != null && _exceptionsFromCommit.length != 0) {
                allExceptions.addAll(Arrays.asList(_exceptionsFromCommit));
            }
            if (_exceptionFromRollback != null) {
                allExceptions.add(_exceptionFromRollback);
            }

            // This is thrown even when the only cause was MARKED_ROLLBACK, in which case the
            // exception array holds at most the rollback failure.
            throw new ExtRollbackException("Transaction " + this.xid + " had to be rolled back",
                    (Exception[]) allExceptions.toArray(new Exception[0]), "[IBO#00001]");
        }

        // Listeners hear of the end only after a successful commit.
        synchronized (this) {
            this.fireToTransactionEndedListeners(this.transactionEndedListeners);
        }

        // Fresh collections drop every reference to resources, synchronizations and listeners once
        // the transaction has ended.
        synchronized (this) {
            this.listAroundSynchronizations = new LinkedList();
            this.listDataStoreSynchronizations = new LinkedList();
            this.listSynchronizations = new LinkedList();
            this.listXAResources = new LinkedList();
            this.userSync = null;
            this.transactionEndedListeners = new HashSet();
        }

        if (D.debugIBO_JTA) {
            D.info("IBO.JTA", this + "Transaction committed. " + xid + " " + this);
        }

    }

    /**
     * Ends one resource's work and removes it from the transaction; only ACTIVE is accepted. Flags
     * other than TMSUCCESS and TMFAIL, such as TMSUSPEND, change nothing and return false.
     */
    public final boolean delistResource(final XAResource res, final int flags) throws IllegalStateException, SystemException {
        boolean result = false;
        synchronized (this) {
            if (this.status != Status.STATUS_ACTIVE) {
                throw new IllegalStateException("Transaction " + this.xidByteArray + " is not active");
            }

            if (flags == XAResource.TMSUCCESS || flags == XAResource.TMFAIL) {
                try {
                    final int _tempIdx;

                    // Lookup uses equals on the list entries; a resource that was never enlisted
                    // fails here and the method returns false.
                    _tempIdx = this.listXAResources.indexOf(res);
                    if (_tempIdx < 0) {
                        throw new Exception("Resource " + res + " was not found within transaction " + this.xidByteArray
                                + " during delistResource process");
                    }

                    // The resource and its validity flag are removed together even if end throws,
                    // so the list and the array keep the same length.
                    try {
                        res.end(this.xid, flags);
                        result = true;
                    } finally {
                        this.listXAResources.remove(_tempIdx);
                        this.bitmapValidResources = this.booleanRemoveOne(this.bitmapValidResources, _tempIdx);
                    }
                } catch (final Exception ex) {
                    // Any failure, including a missing resource, is printed to standard error with
                    // a marker exception and reported only as a false return value.
                    try {
                        throw new Exception("IBO error #4001");
                    } catch (final Exception ex1) {
                        ex1.printStackTrace(System.err);
                        ex.printStackTrace(System.err);

                        return false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Removes a synchronization from the normal list only, under the same state rules as
     * registration; a null argument or an unknown synchronization changes nothing.
     */
    public final void deRegisterSynchronization(final Synchronization sync) throws RollbackException, IllegalStateException,
            SystemException {
        synchronized (this) {
            if (status != Status.STATUS_ACTIVE) {
                if (status == Status.STATUS_ROLLEDBACK || status == Status.STATUS_MARKED_ROLLBACK
                        || status == Status.STATUS_ROLLING_BACK) {
                    throw new RollbackException("Transaction " + xid + " marked for rollback");
                } else {
                    throw new IllegalStateException("Transaction " + xid + " not in active state");
                }
            }
            if (sync != null) {
                this.listSynchronizations.remove(sync);
            }
        }
    }

    /**
     * Starts the resource on this Xid and adds it with a true validity flag. PREPARING is accepted
     * so that resources can still be enlisted while commit runs the around and datastore
     * before-completion callbacks.
     */
    public final boolean enlistResource(final XAResource res) throws RollbackException, IllegalStateException, SystemException {
        boolean result = true;

        synchronized (this) {
            if (status != Status.STATUS_ACTIVE && status != Status.STATUS_PREPARING) {
                throw new IllegalStateException("Transaction" + this.xid
                        + " is not anymore in ACTIVE or PREPARING state: status=" + this.status);
            }

            boolean _containsRes = false;

            // A resource of a resource manager that is already enlisted is not started again. The
            // call returns true only if it is that enlisted resource itself; another resource of
            // the same resource manager is not enlisted, and false is returned. If isSameRM
            // throws, the resource is treated as present and false is returned.
            for (int i = 0; i < this.listXAResources.size() && !_containsRes; i++) {
                final XAResource other = (XAResource) this.listXAResources.get(i);

                try {
                    if (res.isSameRM(other)) {
                        _containsRes = true;
                        result = res.equals(other);
                    }
                } catch (final XAException ex) {
                    _containsRes = true;
                    result = false;
                }
            }

            // The resource is added only if start succeeds; a failed start leaves the list and
            // array unchanged and returns false.
            if (!_containsRes) {
                try {
                    res.start(this.xid, XAResource.TMNOFLAGS);

                    this.listXAResources.add(res);
                    this.bitmapValidResources = this.booleanAddOne(this.bitmapValidResources, true);
                } catch (final Exception ex) {
                    if (D.debugIBO_JTA) {
                        D.error("IBO.JTA", this + " failed to enlist resource=" + res, ex);
                    }
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Two transactions are equal when their Xids are equal, matching hashCode.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        } else if (other instanceof GenericTransactionImpl) {
            return ((GenericTransactionImpl) other).xid.equals(this.xid);
        } else {
            return false;
        }
    }

    /**
     * Calls beforeCompletion when commiting is true, otherwise afterCompletion with the given
     * status. The returned list holds the one caught exception or is empty; errors that are not
     * Exceptions are not caught.
     */
    private LinkedList fireOutSynchronizationEvent(final Synchronization sync, final boolean commiting, final int _status) {
        final LinkedList exceptions = new LinkedList();
        if (commiting) {
            try {
                if (D.debugIBO_JTA) {
                    D.debug("IBO.JTA", this
                            + ".fireOutSynchronizationEvent: fireing beforeCompletition to sync=" + sync);
                }
                sync.beforeCompletion();
            } catch (final Exception ex) {
                if (D.debugIBO_JTA) {
                    D.warn("IBO.JTA", this
                            + ".fireOutSynchronizationEvent: hit an exception from an resource in beforeCompletition (CRITICAL)",
                            ex);
                }
                exceptions.add(ex);
            }
        } else {
            try {
                if (D.debugIBO_JTA) {
                    D.debug("IBO.JTA", this
                            + ".fireOutSynchronizationEvent: fireing afterCompletition to sync=" + sync + " with status="
                            + _status);
                }
                sync.afterCompletion(_status);
            } catch (final Exception ex) {
                if (D.debugIBO_JTA) {
                    D.warn("IBO.JTA", this
                            + ".fireOutSynchronizationEvent: hit an exception from an resource in afterCompletition (not critical)",
                            ex);
                }
                exceptions.add(ex);
            }
        }

        return exceptions;
    }

    /**
     * Applies operation to the resources in list order and returns the exceptions it caught,
     * possibly empty. With onlyValidResources set, entries whose flag is false are skipped; for
     * example with flags [true,false,true] only indexes 0 and 2 are operated on.
     * invalidateResourcesOnException clears the flag of each resource that throws.
     */
    private Exception[] fireOutXAResourceEvent(final XAResourceOperation operation, final boolean onlyValidResources,
            final boolean invalidateResourcesOnException) {
        final LinkedList result = new LinkedList();
        XAResource _res = null;
        boolean _valid;
        final Iterator i = this.listXAResources.iterator();
        int _index = 0;
        while (i.hasNext()) {
            _res = (XAResource) i.next();
            // The array is read at the same index as the list, which depends on enlistResource and
            // delistResource keeping both the same length.
            _valid = this.bitmapValidResources[_index];
            if (onlyValidResources & !_valid) {
                // skip this one
            } else {
                try {
                    operation.operateWith(_res);
                } catch (final Exception ex) {
                    if (D.debugIBO_JTA) {
                        D.warn("IBO.JTA", this + " " + ex.getMessage(), ex);
                    }

                    if (invalidateResourcesOnException) {
                        this.bitmapValidResources[_index] = false;
                    }

                    result.add(ex);
                }
            }
            // Advanced for skipped resources too, so the operation's index always matches the next
            // resource's list position.
            _index++;
            operation.currentlyOperatedResourceNumber = _index;
        }

        final Exception[] _temp = new Exception[result.size()];
        return (Exception[]) result.toArray(_temp);
    }

    /**
     * Each datastore synchronization is called even if an earlier one throws; exceptions are
     * logged at most and never returned.
     */
    private void fireToDataStoreSynchronizationsAfterCompletion(final boolean commited, final LinkedList dataStoreSynchronizations) {
        for (final Iterator it = dataStoreSynchronizations.iterator(); it.hasNext();) {
            final DataStoreSynchronization sync = (DataStoreSynchronization) it.next();
            try {
                if (D.debugIBO_JTA) {
                    D.debug("IBO.JTA", this + " firing afterCompletition commited=" + commited
                            + " to ds=" + sync);
                }
                sync.afterCompletion(commited);
            } catch (final Exception ex) {
                if (D.debugIBO_JTA) {
                    D.debug("IBO.JTA", this + " Ignoring an exception from dataStore=" + sync
                            + " during beforeCompletion:" + ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Calls every datastore synchronization with the commiting flag and collects the exceptions;
     * commit treats a non-empty result as a reason to roll back, while rollback0 and xaP2rollback
     * ignore the result.
     */
    private Exception[] fireToDataStoreSynchronizationsBeforeCompletion(final boolean commiting,
            final LinkedList dataStoreSynchronizations) {
        final LinkedList exceptions = new LinkedList();
        for (final Iterator it = dataStoreSynchronizations.iterator(); it.hasNext();) {
            final DataStoreSynchronization sync = (DataStoreSynchronization) it.next();
            try {
                if (D.debugIBO_JTA) {
                    D.debug("IBO.JTA", this + " firing beforeCompletition commitPossible="
                            + commiting + " to ds=" + sync);
                }
                sync.beforeCompletion(commiting);
            } catch (final Exception ex) {
                if (D.debugIBO_JTA) {
                    D.debug("IBO.JTA", this
                            + " will roll back because of an exception from dataStore=" + sync
                            + " during beforeCompletion:" + ex.getMessage(), ex);
                }
                exceptions.add(ex);
            }
        }
        final Exception[] result = new Exception[exceptions.size()];
        return (Exception[]) exceptions.toArray(result);
    }

    /**
     * jdoSync is notified after all listed synchronizations and receives the same
     * _status. Exceptions from any synchronization are collected, never thrown, so every
     * synchronization is called.
     */
    private Exception[] fireToSynchronizations(final boolean commiting, final int _status, final LinkedList _listSynchronizations,
            final Synchronization jdoSync) {
        final LinkedList exceptions = new LinkedList();
        // Listed synchronizations are called in registration order.
        for (final Iterator i = _listSynchronizations.iterator(); i.hasNext();) {
            final Synchronization _sync = (Synchronization) i.next();
            exceptions.addAll(this.fireOutSynchronizationEvent(_sync, commiting, _status));
        }

        if (jdoSync != null) {
            exceptions.addAll(this.fireOutSynchronizationEvent(jdoSync, commiting, _status));
        }
        final Exception[] result = new Exception[exceptions.size()];
        return (Exception[]) exceptions.toArray(result);
    }

    /**
     * Exceptions from listeners are swallowed so every listener is called; HashSet gives no
     * defined order.
     */
    private void fireToTransactionEndedListeners(final HashSet _transactionEndedListeners) {
        for (final Iterator it = _transactionEndedListeners.iterator(); it.hasNext();) {
            final TransactionEndedListener l = (TransactionEndedListener) it.next();
            try {
                if (D.debugIBO_JTA) {
                    D.debug("IBO.JTA", this + " firing transactionEnded l=" + l);
                }

                l.transactionEnded();
            } catch (final Exception ex) {
                if (D.debugIBO_JTA) {
                    D.debug("IBO.JTA", this + " Ignoring an exception from transactionEndedListener=" + l
                            + " during transactionEnded:" + ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Takes the copies under the monitor so the status, lists and flags in the snapshot come from
     * one consistent moment.
     */
    public final Info getInfo() {
        final Info result = new Info();

        synchronized (this) {
            result.status = this.status;
            result.xid = this.xid;
            result.listSynchronizations = new LinkedList(this.listSynchronizations);
            result.listXAResources = new LinkedList(this.listXAResources);
            result.bitmapValidResources = new boolean[this.bitmapValidResources.length];
            System.arraycopy(this.bitmapValidResources, 0, result.bitmapValidResources, 0,
                    this.bitmapValidResources.length);
        }

        return result;
    }

    /**
     * Reads the field without taking the monitor.
     */
    public final int getStatus() throws SystemException {
        return this.status;
    }

    /**
     * The user synchronization set by setSynchronization, or null; the fire methods call it after
     * the normal list.
     */
    public final Synchronization getSynchronization() {
        return this.userSync;
    }

    public final Xid getXid() {
        return this.xid;
    }

    /**
     * Derived from the Xid alone, consistent with equals.
     */
    @Override
    public int hashCode() {
        return this.xid.hashCode();
    }

    private final TransactionManager internal_getTransactionManager() {
        return this._tm;
    }

    /**
     * Logs each exception with the message and descends recursively into the nested exceptions of
     * a JDOException, passing an empty message for the nested ones.
     */
    private void printExceptions(final Throwable[] ex, final String message) {
        if (ex != null && ex.length != 0) {
            for (int i = 0; i < ex.length; i++) {
                if (D.debugIBO_JTA) {
                    D.warn("IBO.JTA", this + ".printExceptions" + message, ex[i]);
                }

                if (ex[i] instanceof JDOException) {
                    final Throwable[] nested = ((JDOException) ex[i]).getNestedExceptions();
                    if (nested != null && nested.length != 0) {
                        D.warn("IBO.JTA", this + ".printExceptions printing nested exceptions for ex=" + ex);

                        // do recursive fire
                        this.printExceptions(nested, "");

                        D.warn("IBO.JTA", this
                                + "..printExceptions end printing nested exceptions for ex=" + ex);
                    }
                }
            }
        }
    }

    /**
     * Adds to the normal list under the same rules as addAroundSynchronization: only ACTIVE
     * accepts, and a null argument is ignored.
     */
    public final void registerSynchronization(final Synchronization sync) throws RollbackException, IllegalStateException,
            SystemException {
        synchronized (this) {
            if (status != Status.STATUS_ACTIVE) {
                if (status == Status.STATUS_ROLLEDBACK || status == Status.STATUS_MARKED_ROLLBACK
                        || status == Status.STATUS_ROLLING_BACK) {
                    throw new RollbackException("Transaction " + xid + " marked for rollback");
                } else {
                    throw new IllegalStateException("Transaction " + xid + " not in active state");
                }
            }
            if (sync != null) {
                this.listSynchronizations.add(sync);
            }
        }
    }

    /**
     * No null check is needed here since the add methods never store null, so removing null finds
     * nothing.
     */
    public final void removeAroundSynchronization(final Synchronization sync) throws RollbackException, IllegalStateException,
            SystemException {
        synchronized (this) {
            if (status != Status.STATUS_ACTIVE) {
                if (status == Status.STATUS_ROLLEDBACK || status == Status.STATUS_MARKED_ROLLBACK
                        || status == Status.STATUS_ROLLING_BACK) {
                    throw new RollbackException("Transaction " + xid + " marked for rollback");
                } else {
                    throw new IllegalStateException("Transaction " + xid + " not in active state");
                }
            }
            this.listAroundSynchronizations.remove(sync);
        }
    }

    public final void removeDataStoreSynchronization(final DataStoreSynchronization sync) throws RollbackException,
            IllegalStateException, SystemException {
        synchronized (this) {
            if (status != Status.STATUS_ACTIVE) {
                if (status == Status.STATUS_ROLLEDBACK || status == Status.STATUS_MARKED_ROLLBACK
                        || status == Status.STATUS_ROLLING_BACK) {
                    throw new RollbackException("Transaction " + xid + " marked for rollback");
                } else {
                    throw new IllegalStateException("Transaction " + xid + " not in active state");
                }
            }
            this.listDataStoreSynchronizations.remove(sync);
        }
    }

    /**
     * Not status-checked; removing an unknown listener has no effect.
     */
    public void removeTransactionEndedListener(final TransactionEndedListener l) {
        synchronized (this) {
            this.transactionEndedListeners.remove(l);
        }
    }

    /**
     * Application rollback: unlike the call from commit, datastore synchronizations get their
     * before-completion call with false first.
     */
    public final void rollback() throws IllegalStateException, SystemException {
        if (D.publicLogIBO_JTA) {
            D.info("IBO.JTA", "tx rollback: xid=" + xid);
        }
        this.rollback0(true);
    }

    /**
     * Rolls back from ACTIVE, ROLLING_BACK or MARKED_ROLLBACK; other states, for example COMMITTED
     * or NO_TRANSACTION, give IllegalStateException. SystemException is thrown only when resource
     * rollback fails, after the timeout thread is stopped and the transaction removed from the
     * manager.
     */
    public final void rollback0(final boolean runDataStoreBeforeCompletition) throws IllegalStateException, SystemException {

        SystemException _rollbackException = null;

        synchronized (this) {
            if (this.status == Status.STATUS_ACTIVE || this.status == Status.STATUS_ROLLING_BACK
                    || this.status == Status.STATUS_MARKED_ROLLBACK) {
                // OK is expected
            } else {
                throw new IllegalStateException("Transaction " + xid + " not in active, rolling_back or marked_rollback state");
            }

            // The result is ignored: a failing datastore callback cannot stop a rollback.
            if (runDataStoreBeforeCompletition) {
                this.fireToDataStoreSynchronizationsBeforeCompletion(false, this.listDataStoreSynchronizations);
            }

            this.setStatus(true, Status.STATUS_ROLLING_BACK, Status.STATUS_ROLLING_BACK);
            final Exception[] _exceptionsFromRollback;
            // TMNOFLAGS means end was never sent, as for a rollback of an ACTIVE or
            // MARKED_ROLLBACK transaction that never entered commit. The flag is set to TMFAIL
            // before the end call reads it, and the after-completion callbacks run here because no
            // commit path has run them.
            if (this._tmEndFlag == XAResource.TMNOFLAGS) {
                this._tmEndFlag = XAResource.TMFAIL;

                final XAResourceOperation end_call;
                end_call = new XAResourceOperation() {

                    @Override
                    public void operateWith(final XAResource res) throws Exception {
                        if (D.debugIBO_JTA) {
                            D.info("IBO.JTA", this + " rollback phase #1 firing end to res=" + res);
                        }
                        res.end(xid, _tmEndFlag);
                    }
                };

                // End failures are ignored; the rollback goes on for every valid resource.
                this.fireOutXAResourceEvent(end_call, false, false);
                this.fireToSynchronizations(false, Status.STATUS_ROLLEDBACK, this.listAroundSynchronizations,
                        null);
                this.fireToSynchronizations(false, Status.STATUS_ROLLEDBACK, this.listSynchronizations, this.getSynchronization());
                this.fireToDataStoreSynchronizationsAfterCompletion(false, this.listDataStoreSynchronizations);
            }

            final XAResourceOperation rollback_call = new XAResourceOperation() {

                @Override
                public void operateWith(final XAResource res) throws Exception {
                    if (D.debugIBO_JTA) {
                        D.info("IBO.JTA", this + " commit phase #2 firing rollback to res=" + res);
                    }
                    res.rollback(xid);
                }
            };

            // Only valid resources are rolled back, so read-only and failed-prepare resources are
            // left alone; failures are gathered and turned into one SystemException.
            _exceptionsFromRollback = this.fireOutXAResourceEvent(rollback_call, true, false);
            if (_exceptionsFromRollback.length != 0) {
                _rollbackException = new SystemException(
                        "Unexpected exception during rollback of transaction "
                                + this.xid
                                + " - transaction for those resources could be pending now, administrative action may be required.");
            }
        }

        // These steps run after the monitor is released.
        TimeoutThread.killTimeoutThread(this.timeoutThread);
        if (this.internal_getTransactionManager() != null) {
            this.internal_getTransactionManager().removeTransactionFromInternalList(this.xid);
        }

        // The final ROLLEDBACK is set even when resource rollback failed, just before that failure
        // is thrown.
        this.setStatus(true, Status.STATUS_ROLLEDBACK, Status.STATUS_ROLLEDBACK);

        // A failed rollback skips the transaction-ended listeners and the reset of the lists.
        if (_rollbackException != null) {
            throw _rollbackException;
        }

        if (D.debugIBO_JTA) {
            D.info("IBO.JTA", this + " Transaction rolled back. " + xid);
        }

        synchronized (this) {
            this.fireToTransactionEndedListeners(this.transactionEndedListeners);
        }

        synchronized (this) {
            this.listAroundSynchronizations = new LinkedList();
            this.listDataStoreSynchronizations = new LinkedList();
            this.listSynchronizations = new LinkedList();
            this.listXAResources = new LinkedList();
            this.userSync = null;
            this.transactionEndedListeners = new HashSet();
        }
    }

    /**
     * Only an ACTIVE transaction can be marked; afterwards registration calls throw
     * RollbackException and commit ends in a rollback.
     */
    public final void setRollbackOnly() throws IllegalStateException, SystemException {
        synchronized (this) {
            if (D.debugIBO_JTA) {
                D.info("IBO.JTA", this + " setRollbackOnly() xid=" + xid);
            }
            if (this.status != Status.STATUS_ACTIVE) {
                throw new IllegalStateException("Transaction " + this.xidByteArray + " not in ACTIVE state");
            }
            this.setStatus(true, Status.STATUS_MARKED_ROLLBACK, Status.STATUS_MARKED_ROLLBACK);
        }
    }

    /**
     * Sets status to whenTrue or whenFalse depending on flag and returns the previous value, which
     * no caller uses. For example setStatus(false, COMMITTING, ROLLING_BACK) leaves ROLLING_BACK.
     */
    private int setStatus(final boolean flag, final int whenTrue, final int whenFalse) {
        final int result = this.status;
        if (flag) {
            this.status = whenTrue;
        } else {
            this.status = whenFalse;
        }
        return result;
    }

    /**
     * Stored without a status check or the monitor; it is notified after the normal
     * synchronizations and cleared when the transaction ends.
     */
    public final void setSynchronization(final Synchronization userSync) {
        this.userSync = userSync;
    }

    /**
     * Marks an ACTIVE transaction rollback-only so that a later commit rolls back; in any other
     * state the status is left alone. It always returns false.
     */
    public boolean timeoutOccured() {
        synchronized (this) {
            if (this.status == Status.STATUS_ACTIVE) {
                this.setStatus(true, Status.STATUS_MARKED_ROLLBACK, Status.STATUS_MARKED_ROLLBACK);
            }
        }

        if (D.debugIBO_JTA) {
            D.info("IBO.JTA", this + " Transaction timeout reached: marked for rollback. "
                    + xid);
        }

        return false;
    }

    /**
     * The Xid's text form, which every log line built from this picks up.
     */
    @Override
    public String toString() {
        return this.xid.toString();
    }

    /**
     * Builds one text part per exception, for example "Exception #0 ..." and "Exception #1 ..."
     * for two failures, and prints each stack trace to standard error while doing so.
     */
    private String writeExceptionsFromCommit(final Exception[] exceptions) {
        String result = "\n";

        for (int i = 0; i < exceptions.length; i++) {
            result += "Exception #" + i + ": type: " + exceptions[i].getClass().getName() + " message: "
                    + exceptions[i].getMessage() + " stackTrace follows... ";
            exceptions[i].printStackTrace();
        }
        return result + "\n";
    }

    /**
     * First phase only: the checks, callbacks, end and prepare of commit plus the normal
     * before-completion callbacks. On success the status ends at PREPARED for xaP2commit; on
     * failure it ends at MARKED_ROLLBACK, which xaP2rollback and rollback0 accept. Resources are
     * not rolled back here, and the timeout thread keeps running.
     */
    public final void xaP1() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException,
            SystemException {

        boolean commitPossible;
        if (D.debugIBO_JTA) {
            D.info("IBO.JTA", this + " commit: begins for xid " + this.xid);
            D.info("IBO.JTA", this + " status:  " + this.status);
        }

        commitPossible = true;

        Exception[] _exceptionsFromBeforeAroundSync = null;
        Exception[] _exceptionsFromDataStoreSync = null;
        Exception[] _exceptionsFromNormalSync = null;
        Exception[] _exceptionsFromEnd = null;
        Exception[] _exceptionsFromPrepare = null;
        Exception[] _exceptionsFromCommit = null;

        synchronized (this) {

            // Accepts the same start states as commit, with the same switch to PREPARING or
            // ROLLING_BACK below.
            if (status == Status.STATUS_ACTIVE || status == Status.STATUS_MARKED_ROLLBACK) {
                // ok
            } else {
                if (D.debugIBO_JTA) {
                    D.debug("IBO.JTA", this + " commit: transaction in unknown state: " + status
                            + " for transaction " + this + " for xid " + xid);
                }

                throw new IllegalStateException("Transaction " + xid + " in unknown state: " + status);
            }

            if (status == Status.STATUS_ACTIVE) {
                commitPossible = true;
                this.status = Status.STATUS_PREPARING;
                this._tmEndFlag = XAResource.TMSUCCESS;
            }

            if (this.status == Status.STATUS_MARKED_ROLLBACK) {
                if (D.debugIBO_JTA) {
                    D.info("IBO.JTA", this + " commit: commit failed, because marked rollback");
                }

                commitPossible = false;
                this.status = Status.STATUS_ROLLING_BACK;
                this._tmEndFlag = XAResource.TMFAIL;
            }

            if (D.debugIBO_JTA) {
                D.info("IBO.JTA", this + " commit: phase #0 (aroundSync)");
            }

            if (commitPossible) {
                // ////////////////////
                // phase 0 call around synchronizations before_completion

                _exceptionsFromBeforeAroundSync = this.fireToSynchronizations(true, Status.STATUS_COMMITTING,
                        this.listAroundSynchronizations, null);

                if (_exceptionsFromBeforeAroundSync != null && _exceptionsFromBeforeAroundSync.length != 0) {
                    if (D.debugIBO_JTA) {
                        D.warn("IBO.JTA", this
                                + " commit: commit failed, switch at before around_sync call");
                    }
                    commitPossible = false;
                }
            }

            if (D.debugIBO_JTA) {
                D.info("IBO.JTA", this + " commit: phase #0 (dataStore sync)");
            }

            if (commitPossible) {
                // ////////////////////////////////////////////////////////////////////////////////////
                // //////////////////// phase 0 call datastore before

                _exceptionsFromDataStoreSync =
                        this.fireToDataStoreSynchronizationsBeforeCompletion(commitPossible, this.listDataStoreSynchronizations);
                if (_exceptionsFromDataStoreSync != null && _exceptionsFromDataStoreSync.length != 0) {
                    if (D.debugIBO_JTA) {
                        D.warn("IBO.JTA", this
                                + " commit: commit failed, switch at before around_sync call");
                    }
                    commitPossible = false;
                }
            }
            // COMMITTING or ROLLING_BACK, as in commit; it is overwritten after prepare.
            this.setStatus(commitPossible, Status.STATUS_COMMITTING, Status.STATUS_ROLLING_BACK);
            // Start phase 1
            if (D.debugIBO_JTA) {
                D.info("IBO.JTA", this + " commit: phase #1");
            }
            final XAResourceOperation end_call;
            end_call = new XAResourceOperation() {
                @Override
                public void operateWith(final XAResource res) throws Exception {
                    if (D.debugIBO_JTA) {
                        D.info("IBO.JTA", this + " commit phase #1 firing end to res=" + res);
                    }
                    res.end(xid, _tmEndFlag);
                }
            };
            // Every resource is ended whatever the outcome so far, using TMSUCCESS or TMFAIL
            // chosen at the start.
            _exceptionsFromEnd = this.fireOutXAResourceEvent(end_call, false, false);
            if (_exceptionsFromEnd.length != 0) {
                if (D.debugIBO_JTA) {
                    D.warn("IBO.JTA", this + " commit: commit failed, switch at end call");
                }
                commitPossible = false;
            }


            // start phase 2
            if (D.debugIBO_JTA) {
                D.info("IBO.JTA", this + " commit: phase #2.1");
            }

            if (commitPossible) {
                final XAResourceOperation prepare_call = new XAResourceOperation() {

                    @Override
                    public void operateWith(final XAResource res) throws Exception {
                        int result;
                        if (D.debugIBO_JTA) {
                            D.info("IBO.JTA", this + " commit phase #2.1 firing prepare to res=" + res);
                        }

                        result = res.prepare(xid);
                        if (result != XAResource.XA_OK && result != XAResource.XA_RDONLY) {
                            throw new Exception("XAResource " + res + " answered in transaction " + xidByteArray
                                    + " with unknown return value during prepare: "
                                    + result + ", assuming prepare failed");
                        }

                        if (result == XAResource.XA_RDONLY) {
                            // Clears the read-only resource's flag so xaP2commit and xaP2rollback
                            // skip it.
                            bitmapValidResources[currentlyOperatedResourceNumber] = false;
                        }
                    }
                };

                // Failed prepares clear validity flags, so a later xaP2rollback does not reach
                // those resources.
                _exceptionsFromPrepare = this.fireOutXAResourceEvent(prepare_call, false, true);
                if (_exceptionsFromPrepare.length != 0) {
                    if (D.debugIBO_JTA) {
                        D.warn("IBO.JTA", this + " commit: commit failed, switch at prepare call");
                    }

                    commitPossible = false;
                }
            }
        }

        // From here on the method runs without holding the monitor.
        this.setStatus(commitPossible, Status.STATUS_PREPARED, Status.STATUS_ROLLING_BACK);

        if (D.debugIBO_JTA) {
            D.info("IBO.JTA", this + " commit: phase #2.2");
        }

        // The normal synchronizations and the user synchronization run only after a successful
        // prepare, as in commit.
        if (commitPossible) {
            // ////////////////////////////////////////////////////////////////////////////////////
            // //////////////////// phase 2.2 call normal synchronizations before_completion
            _exceptionsFromNormalSync = this.fireToSynchronizations(true, Status.STATUS_COMMITTING, this.listSynchronizations,
                    this.getSynchronization());
            if (_exceptionsFromNormalSync != null && _exceptionsFromNormalSync.length != 0) {
                if (D.debugIBO_JTA) {
                    D.warn("IBO.JTA", this
                            + " commit failed, switch at before normal sync call");
                }
                commitPossible = false;
            }
        }
        // The final state is PREPARED or MARKED_ROLLBACK, replacing the ROLLING_BACK set earlier
        // on failure.
        this.setStatus(commitPossible, Status.STATUS_PREPARED, Status.STATUS_MARKED_ROLLBACK);

        if (!commitPossible) {
            try {
                if (D.debugIBO_JTA) {
                    this.printExceptions(_exceptionsFromBeforeAroundSync,
                            "------------ Exception from BEFORE AROUND SYNC follows: --------------");
                    this.printExceptions(_exceptionsFromDataStoreSync,
                            "------------ Exception from BEFORE DATASTORE SYNC follows: ----------");
                    this.printExceptions(_exceptionsFromNormalSync,
                            "------------ Exception from BEFORE NORMAL SYNC follows: -----------");
                    this.printExceptions(_exceptionsFromEnd, "------------ Exception from END follows: --------------");
                    this.printExceptions(_exceptionsFromPrepare,
                            "------------ Exception from PREPARE follows: ----------");
                    // _exceptionsFromCommit is never set in this method, so this call has nothing
                    // to print.
                    this.printExceptions(_exceptionsFromCommit, "------------ Exception from COMMIT follows: -----------");
                }
            } catch (final IllegalStateException ex) {
            }

            final List allExceptions = new ArrayList();
            if (_exceptionsFromBeforeAroundSync != null && _exceptionsFromBeforeAroundSync.length != 0) {
                allExceptions.addAll(Arrays.asList(_exceptionsFromBeforeAroundSync));
            }
            if (_exceptionsFromDataStoreSync != null && _exceptionsFromDataStoreSync.length != 0) {
                allExceptions.addAll(Arrays.asList(_exceptionsFromDataStoreSync));
            }
            if (_exceptionsFromNormalSync != null && _exceptionsFromNormalSync.length != 0) {
                allExceptions.addAll(Arrays.asList(_exceptionsFromNormalSync));
            }
            if (_exceptionsFromEnd != null && _exceptionsFromEnd.length != 0) {
                allExceptions.addAll(Arrays.asList(_exceptionsFromEnd));
            }
            if (_exceptionsFromPrepare != null && _exceptionsFromPrepare.length != 0) {
                allExceptions.addAll(Arrays.asList(_exceptionsFromPrepare));
            }
            if (_exceptionsFromCommit != null && _exceptionsFromCommit.length != 0) {
                allExceptions.addAll(Arrays.asList(_exceptionsFromCommit));
            }

            // Throws only if something was collected; a transaction that started as
            // MARKED_ROLLBACK has no exceptions and returns normally with status MARKED_ROLLBACK.
            if (allExceptions.size() > 0) {
                throw new ExtRollbackException("Transaction " + this.xid + " had to be rolled back",
                        (Throwable[]) allExceptions.toArray(new Throwable[0]),
                        "[IBO#00001]");
            }

        }
    }

    /**
     * Second phase after xaP1: commits the valid resources and notifies every after-completion
     * callback with COMMITTED. The status is not checked before starting.
     */
    public final void xaP2commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
            SecurityException, SystemException {
        HeuristicMixedException _hmexception = null;
        Exception[] _exceptionsFromCommit = null;
        synchronized (this) {

            if (D.debugIBO_JTA) {
                D.info("IBO.JTA", this + " commit: phase #3.1");
            }

            final XAResourceOperation commit_call = new XAResourceOperation() {

                @Override
                public void operateWith(final XAResource res) throws Exception {
                    try {
                        if (D.debugIBO_JTA) {
                            D.info("IBO.JTA", this + " commit phase #3.1 firing commit to res=" + res);
                        }
                        // A second-phase commit, as for commit; after a failure the resource is
                        // asked to forget the branch and the original exception is kept.
                        res.commit(xid, false);
                    } catch (final Exception ex) {
                        try {
                            res.forget(xid);
                        } catch (final Exception ignored) {
                        }
                        throw ex;
                    }
                }
            };
            // Read-only and failed-prepare resources are skipped through their cleared flags.
            _exceptionsFromCommit = this.fireOutXAResourceEvent(commit_call, true, false);
            if (_exceptionsFromCommit.length != 0) {
                _hmexception = new HeuristicMixedException("Could not commit some ressources for ta " + this.xid
                        + ", state follows: " +
                        "result of commit phase: " + this.writeExceptionsFromCommit(_exceptionsFromCommit) +
                        ". No retry possible - transaction for those resources could be pending now, administrative action may be required.");

            }


            // Always COMMITTED, even when some resources failed; the failures surface only through
            // the heuristic exception thrown below.
            this.setStatus(true, Status.STATUS_COMMITTED, Status.STATUS_ROLLING_BACK);
            // ////////////////////////////////////////////////////////////////////////////////
            // /////////////////// phase 3 call after_completion synchronizations

            if (D.debugIBO_JTA) {
                D.info("IBO.JTA", this + " commit: phase #3.2");
            }

            this.fireToSynchronizations(false, Status.STATUS_COMMITTED, this.listSynchronizations,
                    this.getSynchronization());

            if (D.debugIBO_JTA) {
                D.info("IBO.JTA", this + " commit: phase #3.3");
            }

            this.fireToSynchronizations(false, Status.STATUS_COMMITTED, this.listAroundSynchronizations, null);

            // Datastore synchronizations are told the commit succeeded.
            this.fireToDataStoreSynchronizationsAfterCompletion(true, this.listDataStoreSynchronizations);
            this.setStatus(true, Status.STATUS_NO_TRANSACTION, Status.STATUS_ROLLING_BACK);

        }


        // Done after the monitor is released, before any heuristic exception is thrown.
        TimeoutThread.killTimeoutThread(this.timeoutThread);
        if (this.internal_getTransactionManager() != null) {
            this.internal_getTransactionManager().removeTransactionFromInternalList(this.xid);
        }

        // A heuristic failure skips the transaction-ended listeners and the reset of the lists.
        if (_hmexception != null) {
            throw _hmexception;
        }

        synchronized (this) {
            this.fireToTransactionEndedListeners(this.transactionEndedListeners);
        }

        synchronized (this) {
            this.listAroundSynchronizations = new LinkedList();
            this.listDataStoreSynchronizations = new LinkedList();
            this.listSynchronizations = new LinkedList();
            this.listXAResources = new LinkedList();
            this.userSync = null;
            this.transactionEndedListeners = new HashSet();
        }

        if (D.debugIBO_JTA) {
            D.info("IBO.JTA", this + " Transaction commited. " + xid + " " + this);
        }
    }

    /**
     * Second-phase rollback; unlike rollback0 it also accepts PREPARED, the state xaP1 leaves
     * after success. After xaP1 the end flag is no longer TMNOFLAGS, so only the datastore
     * before-completion call and the resource rollback run.
     */
    public final void xaP2rollback() throws IllegalStateException, SystemException {

        SystemException _rollbackException = null;

        synchronized (this) {
            if (this.status == Status.STATUS_ACTIVE || this.status == Status.STATUS_PREPARED
                    || this.status == Status.STATUS_MARKED_ROLLBACK || this.status == Status.STATUS_ROLLING_BACK) {
                // OK is expected
            } else {
                throw new IllegalStateException("Transaction " + xid
                        + " not in active, prepared, rolling_back or marked_rollback state; current state=" + this.status);
            }

            // Datastore callbacks are always told no commit is intended; their exceptions are
            // ignored.
            this.fireToDataStoreSynchronizationsBeforeCompletion(false, this.listDataStoreSynchronizations);

            this.setStatus(true, Status.STATUS_ROLLING_BACK, Status.STATUS_ROLLING_BACK);

            // Reached only when end was never sent, for example a direct call on an ACTIVE
            // transaction; then end, and the after-completion callbacks with ROLLEDBACK, run
            // before the resources roll back.
            if (this._tmEndFlag == XAResource.TMNOFLAGS) {
                this._tmEndFlag = XAResource.TMFAIL;

                final XAResourceOperation end_call = new XAResourceOperation() {
                    @Override
                    public void operateWith(final XAResource res) throws Exception {
                        if (D.debugIBO_JTA) {
                            D.info("IBO.JTA", this + " rollback phase #1 firing end to res=" + res);
                        }
                        res.end(xid, _tmEndFlag);
                    }
                };

                this.fireOutXAResourceEvent(end_call, false, false);
                this.fireToSynchronizations(false, Status.STATUS_ROLLEDBACK, this.listAroundSynchronizations,
                        null);
                this.fireToSynchronizations(false, Status.STATUS_ROLLEDBACK, this.listSynchronizations, this.getSynchronization());
                this.fireToDataStoreSynchronizationsAfterCompletion(false, this.listDataStoreSynchronizations);
            }

            final XAResourceOperation rollback_call = new XAResourceOperation() {

                @Override
                public void operateWith(final XAResource res) throws Exception {
                    if (D.debugIBO_JTA) {
                        D.info("IBO.JTA", this + " commit phase #2 firing rollback to res=" + res);
                    }
                    res.rollback(xid);
                }
            };

            final Exception[] _exceptionsFromRollback;

            // Only valid resources are rolled back; failures become one SystemException thrown
            // after cleanup of the manager's list.
            _exceptionsFromRollback = this.fireOutXAResourceEvent(rollback_call, true, false);
            if (_exceptionsFromRollback.length != 0) {
                _rollbackException = new SystemException("Unexpected exception during rollback of transaction " + this.xid +
                        " - transaction for those resources could be pending now, administrative action may be required.");
            }
        }

        TimeoutThread.killTimeoutThread(this.timeoutThread);
        if (this.internal_getTransactionManager() != null) {
            this.internal_getTransactionManager().removeTransactionFromInternalList(this.xid);
        }

        // ROLLEDBACK is set outside the monitor and before any rollback failure is thrown.
        this.setStatus(true, Status.STATUS_ROLLEDBACK, Status.STATUS_ROLLEDBACK);

        if (_rollbackException != null) {
            throw _rollbackException;
        }

        if (D.debugIBO_JTA) {
            D.info("IBO.JTA", this + " Transaction rolled back. " + xid);
        }

        // Listeners are notified only when every resource rolled back without error.
        synchronized (this) {
            this.fireToTransactionEndedListeners(this.transactionEndedListeners);
        }

        synchronized (this) {
            this.listAroundSynchronizations = new LinkedList();
            this.listDataStoreSynchronizations = new LinkedList();
            this.listSynchronizations = new LinkedList();
            this.listXAResources = new LinkedList();
            this.userSync = null;
            this.transactionEndedListeners = new HashSet();
        }
    }
}
