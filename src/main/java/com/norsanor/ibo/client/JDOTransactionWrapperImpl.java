package com.norsanor.ibo.client;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.ThreadSynchronizationService;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.impl.generics.tx.TransactionException;
import com.norsanor.ibo.core.services.impl.server.tx.TransactionImpl;

import javax.jdo.JDOFatalException;
import javax.jdo.PersistenceManager;
import javax.jdo.Transaction;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;

/**
 * Presents a JTA transaction from TransactionService as a JDO Transaction. The state moves from
 * IN_ACTIVE to ACTIVE on begin() and to COMPLETED on commit or rollback. Checks and changes of
 * state happen under the thread lock service. init() must run before any other method, or the
 * service fields are null.
 */
public class JDOTransactionWrapperImpl
        implements Transaction {
    private ConfigurationService configurationService;
    private ThreadSynchronizationService threadSynchronizationService;
    private PersistenceManager pm;
    /**
     * Starts IN_ACTIVE, and init() resets it to that.
     */
    private int state = IN_ACTIVE;
    private TransactionService transactionService;
    private javax.transaction.Transaction tx;
    /**
     * Local flag that getRollbackOnly() reports. The JTA transaction's own status is never read
     * back.
     */
    private boolean m_rollbackOnly;


    /**
     * Sets this Transaction into a rollback-state. This indicates that the
     * transaction can only be rollbacked.
     */
    public void setRollbackOnly() {
        // Before begin() there is no tx, so only the local flag is set.
        try {
            if (tx != null) {
                tx.setRollbackOnly();
            }
            // Set after the JTA call, so a failing setRollbackOnly leaves the flag unchanged and
            // raises IBO#4019.
            m_rollbackOnly = true;
        } catch (SystemException ex) {
            throw ExceptionManager.createRuntimeException(
                    "IBO.JDO.TX",
                    "[IBO#4019]",
                    ex,
                    null);
        }

    }

    public boolean getRollbackOnly() {
    	return m_rollbackOnly;
    }


    /**
     * Begins a new Transaction.
     */
    public void begin() {
        try {

            threadSynchronizationService.lock();

            // Calling begin() twice without commit or rollback throws IBO#4005. After COMPLETED,
            // begin() may be called again, so one wrapper serves several transactions in turn.
            if (state == ACTIVE) {
                throw ExceptionManager.createRuntimeException(
                        "IBO.JDO.TX",
                        "[IBO#4005]",
                        null);
            }

            try {
                // Joins a transaction the TransactionService already has and starts a new one only
                // if there is none. commit() and rollback() here then end the joined transaction
                // as well.
                tx = transactionService.getTransaction();

                if (tx == null) {

                    tx = transactionService.beginTransaction();
                }
                // Becomes ACTIVE only after a tx was obtained. If obtaining it fails, the state
                // stays as it was.
                state = ACTIVE;

                if (D.debugIBO_JDO_TX) {
                    D.debug("IBO.JDO.TX", this + ".begin: tx=" + tx);
                }

            } catch (Exception ex) {

                // The nested exceptions of a TransactionException are carried into a
                // JDOFatalException, so JDOUserUtils can walk them. Both branches report IBO#4006.
                if (ex instanceof TransactionException) {

                    JDOFatalException masterEx =
                            new JDOFatalException("Wrapped : " +
                                                  ex.getClass().getName(),
                                                  ((TransactionException) ex).
                                                  getNestedExceptions()
                    );

                    throw ExceptionManager.createRuntimeException(
                            "IBO.JDO.TX",
                            "[IBO#4006]",
                            masterEx,
                            null);

                } else {
                    throw ExceptionManager.createRuntimeException(
                            "IBO.JDO.TX",
                            "[IBO#4006]",
                            ex,
                            null);
                }
            }

        } finally {
            threadSynchronizationService.unlock();
        }
    }

    /**
     * <P>
     * The following conditions throw an exception:
     * <UL>
     * <LI> if the transaction is not active
     * <LI> if an error occurs during the commit
     * </UL>
     */
    public void commit() {
        if (D.debugIBO_JDO_TX) {
            D.debug("IBO.JDO.TX", this + ".commit: tx=" + tx);
        }

        try {

            threadSynchronizationService.lock();

            // Requires begin() without a later commit or rollback, otherwise throws IBO#4004. Even
            // then the outer finally releases the lock and clears the rollback-only flag.
            if (state != ACTIVE || tx == null) {
                throw ExceptionManager.createRuntimeException(
                        "IBO.JDO.TX",
                        "[IBO#4004]",
                        null);
            }

            try {
                tx.commit();

            } catch (Exception ex) {

                if (ex instanceof TransactionException) {

                    JDOFatalException masterEx =
                            new JDOFatalException("Wrapped : " +
                                                  ex.getClass().getName(),
                                                  ((TransactionException) ex).
                                                  getNestedExceptions()
                    );

                    throw ExceptionManager.createRuntimeException(
                            "IBO.JDO.TX",
                            "[IBO#4006]",
                            masterEx,
                            null);

                } else {
                    throw ExceptionManager.createRuntimeException(
                            "IBO.JDO.TX",
                            "[IBO#4006]",
                            ex,
                            null);
                }
            } finally {
                // Becomes COMPLETED whether or not the commit succeeded. A failed commit cannot be
                // retried or rolled back through this wrapper, and a new begin() is needed.
                state = COMPLETED;
            }

        } finally {
            threadSynchronizationService.unlock();
            // Cleared after every commit attempt, so rollback-only does not carry over into the
            // next begin().
            m_rollbackOnly = false;
        }

    }

    /**
     * Returns the value of the nontransactionalRead property.
     *
     * @see PersistenceManager#currentTransaction
     */
    public boolean getNontransactionalRead() {
        // This and the other transaction properties are kept in the ConfigurationService, not in
        // this wrapper.
        return configurationService.getNontransactionalRead();
    }

    /**
     * Returns the value of the nontransactionalWrite property.
     *
     * @see PersistenceManager#currentTransaction
     */
    public boolean getNontransactionalWrite() {
        return configurationService.getNontransactionalWrite();
    }

    /**
     * Returns the value of the optimistic property.
     */
    public boolean getOptimistic() {
        return configurationService.getOptimistic();
    }


    /**
     * Returns the PersistenceManager of the current Transaction.
     *
     * @return The PersistenceManager of the current Transaction.
     */
    public PersistenceManager getPersistenceManager() {
        // Null until init() has run.
        return pm;
    }

    /**
     * Returns the value of the restoreValues property.
     */
    public boolean getRestoreValues() {
        return configurationService.getRestoreValues();
    }

    /**
     * Returns the value of the retainValues property.
     */
    public boolean getRetainValues() {
        return configurationService.getRetainValues();
    }

    /**
     * Return the Synchronization provided to this Transaction.
     *
     * @return The Synchronization provided to this Transaction.
     */
    public Synchronization getSynchronization() {
        // The Synchronization is held by the TransactionService, not by this wrapper.
        return transactionService.getSynchronization();
    }

    /**
     * Binds this wrapper to its services and persistence manager and resets
     * the state to IN_ACTIVE.
     */
    public void init(ConfigurationService configurationService,
                     TransactionService transactionService,
                     PersistenceManager pm) {
        // The pm must be an IBOPersistenceManager, because the lock service is looked up through
        // its client system below; any other type throws ClassCastException.
        this.configurationService = configurationService;
        this.transactionService = transactionService;
        this.pm = pm;
        state = IN_ACTIVE;
        // Every lock in this class goes through the service registered as "SERVICE_THREAD".
        threadSynchronizationService = (ThreadSynchronizationService)
                                       ( (IBOPersistenceManager) pm).
                                       getClientSystem().getNamingService().
                                       getService("SERVICE_THREAD");
    }

    /**
     * Reports the TransactionService's view, not this wrapper's state. Returns false before
     * init().
     */
    public boolean isActive() {
        if (transactionService != null) {
            return transactionService.isActiveTransaction();
        } else {
            return false;
        }
    }

    /**
     * Unlike isActive(), this reads the local state under the lock.
     */
    public boolean isCompleted() {
        try {
            threadSynchronizationService.lock();

            return state == COMPLETED;
        } finally {
            threadSynchronizationService.unlock();
        }
    }

    /**
     * Rolls back the changes. The transaction mode goes to COMPLETED.
     */
    public void rollback() {
        if (D.debugIBO_JDO_TX) {
            D.debug("IBO.JDO.TX", this + ".rollback: tx=" + tx);
        }

        try {
            threadSynchronizationService.lock();

            // Same precondition as commit(): rolling back when not ACTIVE throws IBO#4004.
            if (state != ACTIVE || tx == null) {
                throw ExceptionManager.createRuntimeException(
                        "IBO.JDO.TX",
                        "[IBO#4004]",
                        null);
            }

            try {
                tx.rollback();

            } catch (Exception ex) {

                if (ex instanceof TransactionException) {

                    JDOFatalException masterEx =
                            new JDOFatalException("Wrapped : " +
                                                  ex.getClass().getName(),
                                                  ((TransactionException) ex).
                                                  getNestedExceptions()
                    );

                    throw ExceptionManager.createRuntimeException(
                            "IBO.JDO.TX",
                            "[IBO#4006]",
                            masterEx,
                            null);

                } else {
                    throw ExceptionManager.createRuntimeException(
                            "IBO.JDO.TX",
                            "[IBO#4006]",
                            ex,
                            null);
                }
            } finally {
                // Becomes COMPLETED even when the rollback fails.
                state = COMPLETED;
            }

        } finally {
            threadSynchronizationService.unlock();
            // Cleared after every rollback attempt, like in commit().
            m_rollbackOnly = false;
        }

    }

    /**
     * Sets the value of the nontransactionalRead property.
     *
     * @param nontransactionalRead The new value of the nontransactionalRead
     *     property. <br>
     *
     * @see PersistenceManager#currentTransaction
     */
    public void setNontransactionalRead(boolean nontransactionalRead) {
        configurationService.setNontransactionalRead(nontransactionalRead);
    }

    /**
     * Sets the value of the nontransactionalWrite property.
     *
     * @param nontransactionalWrite The new value of the nontransactionalWrite
     *     property. <br>
     *
     * @see PersistenceManager#currentTransaction
     */
    public void setNontransactionalWrite(boolean nontransactionalWrite) {
        configurationService.setNontransactionalWrite(nontransactionalWrite);
    }

    /**
     * Sets the value of the optimistic property.
     *
     * @param optimistic The new value of the optimistic property.
     */
    public void setOptimistic(boolean optimistic) {
        configurationService.setOptimistic(optimistic);
    }

    /**
     * Sets whether to allow restore of persistent instance field values.
     *
     * @param restoreValues Flag to indicate a restore of field values is to be
     *     done.
     */
    public void setRestoreValues(boolean restoreValues) {
        configurationService.setRestoreValues(restoreValues);
    }

    /**
     * Sets the value of the retainValues property.
     *
     * @param retainValues The new value of the retainValues property.
     */
    public void setRetainValues(boolean retainValues) {
        configurationService.setRetainValues(retainValues);
    }

    /**
     * Register a Callback Listener for sync calls. The call backs a
     * synchronization.afterCompletion and synchronization.beforeCompletion calls 
     * from the JTA specification.
     * @see Synchronization 
     * @param sync The Synchronization object.
     */
    public void setSynchronization(Synchronization sync) {
        transactionService.setSynchronization(sync);
    }

    /**
     * X/Open Phase 1 Processing. Delegates to the underlying transaction if it
     * is a TransactionImpl; throws if the transaction is not active.
     */
    public void xaP1() {
        if (D.debugIBO_JDO_TX) {
            D.debug("IBO.JDO.TX", this + ".commit_xa phase1: tx=" + tx);
        }

        try {
            threadSynchronizationService.lock();

            if (state != ACTIVE || tx == null) {
                throw ExceptionManager.createRuntimeException(
                        "IBO.JDO.TX",
                        "[IBO#4004]",
                        null);
            }

            try {
                // For any other transaction type, phase 1 does nothing. On success the state stays
                // ACTIVE, so xaP2commit() or xaP2rollback() can follow.
                if (tx instanceof TransactionImpl) {
                    ( (TransactionImpl) tx).xaP1();
                }

            } catch (Exception ex) {

                if (ex instanceof TransactionException) {

                    JDOFatalException masterEx =
                            new JDOFatalException("Wrapped : " +
                                                  ex.getClass().getName(),
                                                  ( (TransactionException) ex).
                                                  getNestedExceptions());

                    throw ExceptionManager.createRuntimeException(
                            "IBO.JDO.TX",
                            "[IBO#4006]",
                            masterEx,
                            null);

                } else {
                    throw ExceptionManager.createRuntimeException(
                            "IBO.JDO.TX",
                            "[IBO#4006]",
                            ex,
                            null);
                }
            }

        } finally {
            threadSynchronizationService.unlock();
        }

    }

    /**
     * X/Open Phase 2 commit. The following conditions throw an exception:
     * <UL>
     * <LI> if the transaction is not active
     * <LI> if an error occurs during the commit
     * </UL>
     */
    public void xaP2commit() {

        if (D.debugIBO_JDO_TX) {
            D.debug("IBO.JDO.TX", this + ".commit_xa phase2: tx=" + tx);
        }

        try {
            threadSynchronizationService.lock();

            if (state != ACTIVE || tx == null) {
                throw ExceptionManager.createRuntimeException(
                        "IBO.JDO.TX",
                        "[IBO#4004]",
                        null);
            }

            try {
                // A transaction that is not a TransactionImpl falls back to a one-phase commit.
                if (tx instanceof TransactionImpl) {
                    ( (TransactionImpl) tx).xaP2commit();
                } else {
                    tx.commit();
                }

            } catch (Exception ex) {

                if (ex instanceof TransactionException) {

                    JDOFatalException masterEx =
                            new JDOFatalException("Wrapped : " +
                                                  ex.getClass().getName(),
                                                  ( (TransactionException) ex).
                                                  getNestedExceptions());

                    throw ExceptionManager.createRuntimeException(
                            "IBO.JDO.TX",
                            "[IBO#4006]",
                            masterEx,
                            null);

                } else {
                    throw ExceptionManager.createRuntimeException(
                            "IBO.JDO.TX",
                            "[IBO#4006]",
                            ex,
                            null);
                }
            } finally {
                // Becomes COMPLETED whether or not phase 2 succeeded.
                state = COMPLETED;
                m_rollbackOnly = false;
            }

        } finally {
            threadSynchronizationService.unlock();
        }
    }

    /**
     * X/Open Phase 2 rollback. The following conditions throw an exception:
     * <UL>
     * <LI> if the transaction is not active
     * <LI> if an error occurs during the rollback
     * </UL>
     */
    public void xaP2rollback() {

        if (D.debugIBO_JDO_TX) {
            D.debug("IBO.JDO.TX",
                    this + ".rollback_xa phase2: tx=" + tx);
        }

        try {
            threadSynchronizationService.lock();

            if (state != ACTIVE || tx == null) {
                throw ExceptionManager.createRuntimeException(
                        "IBO.JDO.TX",
                        "[IBO#4004]",
                        null);
            }

            try {
                // A transaction that is not a TransactionImpl falls back to a plain rollback.
                if (tx instanceof TransactionImpl) {
                    ( (TransactionImpl) tx).xaP2rollback();
                } else {
                    tx.rollback();
                }

            } catch (Exception ex) {

                if (ex instanceof TransactionException) {

                    JDOFatalException masterEx =
                            new JDOFatalException("Wrapped : " +
                                                  ex.getClass().getName(),
                                                  ( (TransactionException) ex).
                                                  getNestedExceptions()
                    );

                    throw ExceptionManager.createRuntimeException(
                            "IBO.JDO.TX",
                            "[IBO#4006]",
                            masterEx,
                            null);

                } else {
                    throw ExceptionManager.createRuntimeException(
                            "IBO.JDO.TX",
                            "[IBO#4006]",
                            ex,
                            null);
                }
            } finally {
                // Becomes COMPLETED whether or not the rollback succeeded.
                state = COMPLETED;
                m_rollbackOnly = false;
            }

        } finally {
            threadSynchronizationService.unlock();
        }

    }


    private static final int IN_ACTIVE = 5; //before begin()
    private static final int ACTIVE = 0; //after begin() and before commit/rollback
    private static final int COMPLETED = 6; //after commit/rollback
}
