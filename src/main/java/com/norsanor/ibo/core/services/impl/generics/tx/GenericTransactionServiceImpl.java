package com.norsanor.ibo.core.services.impl.generics.tx;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.IBOTransaction;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.TransactionManager;
import com.norsanor.ibo.core.services.TransactionService;

import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.xa.Xid;

// DEFAULT/BASE IMPLEMENTATION
// tasks: Defines general default implementation which can be used from
//        all delegation-based transaction manager patterns.
//        All calls are delegated to the transaction manager using the
//        virtual XID of this service.
public abstract class GenericTransactionServiceImpl
implements TransactionService
{

  /**
   * Set by init. Methods that use tm need init first, otherwise tm is null.
   */
  protected ConfigurationService cs = null;
  protected TransactionManager tm = null;
  /**
   * All calls go through this Xid, so the service's transaction does not depend on the calling
   * thread.
   */
  protected Xid virtualXid = null;

  //=============================================================
  // TransactionService methods
  //=============================================================

  /**
   * Closes this transaction service.
   * <p>
   * Removes the transaction registered under the virtual XID of this
   * service from the transaction manager.
   * </p>
   * <p>
   * After closing using any of the public methods (except this
   * <b>close()</b> method) will cause an exception (RuntimeException).
   * </p>
   */
  public void close() {
    // closed is set before removal, so the service stays closed even if tm.close throws. close()
    // itself skips checkIfClosed and may be called again.
    closed = true;
    tm.close(virtualXid);
  }
  /**
   * Releases all resources held by this transaction service.
   * Careful, it does not close this transaction service!.
   * <p>
   * Removes the transaction registered under the virtual XID of this
   * service from the transaction manager.
   * </p>
   */
  public void releaseAllResources() {
    // Unlike close, the service stays usable, and a new transaction can begin under the same Xid.
    tm.close(virtualXid);
  }

  // ----------------------------------------------------------
  // <title>Methods of interface: ibo.core.services.TransactionService</title>
  // ----------------------------------------------------------
  /**
   * Starts a transaction and returns it.
   * @return A new transaction object
   * @throws SystemException Occurs when an internal technical error occurs
   * @throws NotSupportedException if a transaction is already associated with the virtual XID
  */
  public IBOTransaction beginTransaction() throws  SystemException, NotSupportedException {
    // Throws NotSupportedException while any transaction, even a finished one, is still mapped to
    // the virtual Xid. close or releaseAllResources clears it.
    checkIfClosed();
    return beginTransaction0();
  }

  /** Returns a string containing a dump of the tx state.
   * <b>Risk information: security / database leak</b>
   * @return the transaction manager data
   */
  public String dumpString() {
    checkIfClosed();
    return tm.dumpString();
  }

  /** Retrieve the synchronization registered for this transaction service.
   * <b>full JTA compliant</b>
   * @return Synchronization sync, null if none exist
   */
  public final Synchronization getSynchronization() {
    checkIfClosed();
    return TransactionRegistration.getInstance(tm).getUserSynchronization(virtualXid);
  }

  /**
   * Returns the transaction for this transaction service.
   * @return the transaction, null if none exists
   * @throws SystemException occurs when an internal technical error occurs
   */
  public final IBOTransaction getTransaction() throws SystemException {
    checkIfClosed();
    // Null before beginTransaction and after releaseAllResources.
    return (IBOTransaction)tm.getTransaction(virtualXid);
  }

  /**
   * Returns the current transaction timeout.
   * <b>full JTA compliant</b>
   * @return the timeout for new transactions after successfully call to <b>begin()</b>.
   */
  public final int getTransactionTimeout() {
    checkIfClosed();
    return tm.getTransactionTimeout();
  }

  /** Check if the transaction of this service is running or active.
   * @return whether we detected a running or active transaction.
   */
  public final boolean isActiveTransaction() {
    checkIfClosed();
    try {
      // With activeOnly false, states such as STATUS_COMMITTING and STATUS_MARKED_ROLLBACK count
      // too. Failures surface as runtime exceptions.
      return isActiveTransaction(getTransaction(), false);
    } catch (Exception e) {
      throw ExceptionManager.createRuntimeException("IBO.JTA", "[IBO#4002]", e, null);
    }
  }

  /**
   * Check if the transaction of this service is running.
   * @return whether we detected a running transaction
   */
  public final boolean isRunningTransaction() {
    checkIfClosed();
    try {
      return isActiveTransaction(getTransaction(), false);
    } catch (Exception e) {
      throw ExceptionManager.createRuntimeException("IBO.JTA", "[IBO#4002]", e, null);
    }
  }

   /** Register a synchronization implementation for this transaction service.
    * <b>full JTA compliant</b>
    * @param sync the synchronization implementation to register or null
    * to unregister
    */
  public final void setSynchronization(Synchronization sync) {
    // Order matters. A new synchronization is rejected while the transaction is finishing. In a
    // running transaction, the old user synchronization is removed before the new one is added, so
    // at most one is registered. A null sync only unregisters.
    checkIfClosed();
    try {
      GenericTransactionImpl t = (GenericTransactionImpl)tm.getTransaction(virtualXid);

      if (t != null) {
        if (sync != null) {
          int txStatus = t.getStatus();
          if ((txStatus == Status.STATUS_COMMITTING)
              || (txStatus == Status.STATUS_PREPARED)
              || (txStatus == Status.STATUS_PREPARING)
              || (txStatus == Status.STATUS_ROLLING_BACK)
             )
          {
              throw new Exception(
              "Unable to register JDO transaction synchronization during "
              +"STATUS_COMMITTING, STATUS_PREPARED, STATUS_PREPARING or "
              +"STATUS_ROLLING_BACK, current status is "+t.getStatus()
              +" (check back with javax.transaction.Status)!");
          }
        }

        if (isActiveTransaction()) {
          Synchronization currentSync = TransactionRegistration.getInstance(tm).getUserSynchronization(virtualXid);
          if (currentSync != null) {
            try {
              // A failed removal is ignored so the new synchronization is still registered and
              // recorded.
              t.deRegisterSynchronization(currentSync);
            } catch (Exception e1) {
              // ok
            }
          }
          if (sync != null) {
            t.registerSynchronization(sync);
          }
        }
      }
      // The synchronization is recorded under the virtual Xid even when no transaction exists yet.
      TransactionRegistration.getInstance(tm).setUserSynchronization(sync, virtualXid);

    } catch (RollbackException e) {
        sync = null;
        throw ExceptionManager.createRuntimeException("IBO.JTA", "[IBO#4003]", e, null);
    } catch (Exception e) {
        sync = null;
      throw ExceptionManager.createRuntimeException("IBO.JTA", "[IBO#4002]", e, null);
    }
  }

  /**
   * Looks up the configuration and transaction manager services
   * and obtains the virtual XID for this service.
   * <b>note:</b> every call to the <b>close(), releaseAllResources()</b> methods
   * will remove the transaction of this XID from the transaction manager.
   * @param namingService naming service instance
   */
  public void init(NamingService namingService) {
    // Calling init on a closed service throws.
    checkIfClosed();
    cs = (ConfigurationService)namingService.getService("MANAGER_CONFIG");
    tm = (TransactionManager)namingService.getService("MANAGER_TRANSACTION");
    virtualXid = namingService.getXid();
  }

  // ----------------------------------------------------------
  // <title>Core methods of class: ibo.core.services.impl.generics.tx.GenericTransactionServiceImpl</title>
  // ----------------------------------------------------------
  /**
   * Helper method to start a new transaction for the virtual XID.
   * @return a reference to the new begin Transaction
   * @exception SystemException Occurs when an internal technical error occurs .
   * @exception NotSupportedException if the virtual XID is already
   * associated with a transaction
   */
  private IBOTransaction beginTransaction0() throws  SystemException, NotSupportedException {
    // begin returns nothing, so the new transaction is read back under the same Xid.
    tm.begin(virtualXid);
    return (IBOTransaction)tm.getTransaction(virtualXid);
  }

  /**
   * Returns true if the given transaction is running or active.
   * @param t the transaction to check, may be null
   * @param activeOnly if set to true only STATUS_ACTIVE counts as active
   * @return <b>true</b> indicates that the transaction is running or active<br>
   * <b>false</b> indicates otherwise.
   */
  public static boolean isActiveTransaction(IBOTransaction t, boolean activeOnly) {
    // Null counts as not active. For example, STATUS_MARKED_ROLLBACK yields true when activeOnly
    // is false and false when it is true. Exceptions from getStatus become runtime exceptions.
    boolean runningOrActive = false;

    try {

      if (t == null) {
        return false;
      }

      int txStatus = t.getStatus();
      if (activeOnly) {
        runningOrActive = (txStatus == Status.STATUS_ACTIVE);
      } else {
        runningOrActive = (txStatus == Status.STATUS_ACTIVE)
                | (txStatus == Status.STATUS_COMMITTING)
                | (txStatus == Status.STATUS_MARKED_ROLLBACK)
                | (txStatus == Status.STATUS_PREPARED)
                | (txStatus == Status.STATUS_PREPARING)
                | (txStatus == Status.STATUS_ROLLING_BACK)
                ;
      }
      return runningOrActive;
    } catch (Exception e) {
      throw ExceptionManager.createRuntimeException("IBO.JTA", "[IBO#4002]", e, null);
    }
  }
  // ----------------------------------------------------------
  // <title>Internal helper methods for this class</title>
  // ----------------------------------------------------------
  /**
   * Throws an exception when this object has already been closed.
   */
  private void checkIfClosed() {
    // Every public method except close() calls this first.
    if (closed) {
      throw ExceptionManager.createRuntimeException("IBO.JTA", "[IBO#1031]","TransactionService");
    }
  }
  // ----------------------------------------------------------
  // <title>class internal state (or status) variables</title>
  // ----------------------------------------------------------
  private boolean closed = false;
}
