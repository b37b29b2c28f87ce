package com.norsanor.ibo.core.services.impl.generics.tx;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.XidImpl;
import com.norsanor.ibo.core.services.IBOTransaction;
import com.norsanor.ibo.core.services.PostTransactionCreationListener;
import com.norsanor.ibo.core.services.TransactionManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.Xid;

/**
 * Base transaction manager that keys transactions by Xid. A caller either passes a virtual Xid or
 * gets an Xid created for its thread. Subclasses supply the transaction objects. The three maps
 * are guarded by lock, and the listener list by its own monitor.
 */
public abstract class GenericTransactionManagerImpl 
implements TransactionManager 
{

  protected GenericTransactionManagerImpl() {
    if (D.debugIBO_JTA) {
      D.debug("IBO.JTA", this + "  constructed");
    }
  }

  /**
   * Used internally to add the current thread to our list of threads that are using the
   * transaction manager.
   * For this we create a new XID, because we have to start a new transaction
   * (and we don't use any user provided XID) and map it to the current thread.
   * We also create the other way around mapping from the thread to the XID
   * (used to get XID/transaction by current thread quickly).
   * @return our XID we used for this
   */
  private Xid addCurrentThread() {
    // Caller must hold lock. Both directions are stored so that removeTransactionFromInternalList
    // can find the thread entry starting from the Xid alone.
    Thread currentThread = Thread.currentThread();
    Xid xid = new XidImpl();
    if (D.debugIBO_JTA) {
      D.debug("IBO.JTA",
        this + "  Adding thread " + currentThread + " to list of known threads under Xid "
        + xid);
    }
    mapXidToThread.put(xid, currentThread);
    mapThreadToXid.put(currentThread, xid);
    return xid;
  }

  //--------------------------------------
  // PostTransactionCreationListener registrations
  //--------------------------------------
  public final void addPostTransactionCreationListener(
    PostTransactionCreationListener listener)
  {
    // Uses the list's own monitor, not lock, so registering does not wait on transaction lookups.
    synchronized (postTransactionCreationListeners) {
      postTransactionCreationListeners.add(listener);
    }
  }
  //--------------------------------------
  // Begin(...) API
  //--------------------------------------
  public final void begin() throws NotSupportedException, SystemException {
    begin(null);
  }
  /**
   * A null xid means the calling thread's Xid. Any transaction still mapped, even a finished one,
   * blocks begin until close(xid) removes it. The check and the creation take lock separately.
   */
  public final void begin( Xid xid ) throws NotSupportedException, SystemException {
    if (D.debugIBO_JTA) {
      D.info("IBO.JTA", this + "  Trying to begin transaction...");
    }
    if (getTransaction(false, xid) != null) {
      throw new NotSupportedException("Client system already associated with a transaction for xid " + xid);
    }
    getTransaction(true, xid);
    if (D.debugIBO_JTA) {
      D.info("IBO.JTA", this + "  ...Transaction started.");
    }
  }
  //--------------------------------------
  // close(...) API
  //--------------------------------------
  /**
   *
   * Called by transaction service from the close() method.
   * Removes the transaction from the internal list.
   * @param xid the Xid to close.
   */
  public void close(Xid xid) {
    // Only drops the mappings. The transaction's status is not changed.
    removeTransactionFromInternalList(xid);
  }

  //--------------------------------------
  // Commit() API
  //--------------------------------------
  public final void commit()
      throws RollbackException,
      HeuristicMixedException,
      HeuristicRollbackException,
             SecurityException,
             IllegalStateException,
             SystemException {
    // Acts on the calling thread's transaction. The mapping stays after commit until close removes
    // it.
    Transaction ta = getTransaction(false, null);
    if (ta == null) {
      throw new IllegalStateException("Thread is not associated with an transaction");
    }

    ta.commit();
    if (D.debugIBO_JTA) {
      D.info("IBO.JTA", this + "  Transaction commited.");
    }
  }
  //--------------------------------------
  // Abstract createNewTransaaction() API
  //--------------------------------------
  /**
   * Overrideable method to get an instance of a platform-specific transaction object.
   * @param tmLink the transaction manager instance
   * @return an transaction object
   */
  protected abstract IBOTransaction createNewTransaction(
                                                           TransactionManager tmLink,
                                                           Xid parentXid,
                                                           int transactionTimeout);

  //--------------------------------------
  // dumpString() APIs
  //--------------------------------------
  public final String dumpString() {
    StringBuffer p = new StringBuffer();

    p.append("Acme intelliBO - core version 3 - transaction manager core dump\n");
    p.append("(c) Acme GmbH, Exampletown\n\n");

    // Holding lock keeps the maps from changing while they are printed.
    synchronized (lock) {
      Xid xid = getXidForCurrentThread();
      if (xid == null) {
        xid = null;
      }
      p.append("Caller transaction: " + xid + "\n");
      p.append("Transaction timeout: " + transactionTimeout + "\n\n");

      p.append("----------- Now printing mapTransactions information (XID-TA maping)  ----- \n");
      p.append(printMap(mapTransactions, "    ") + "\n\n");
      p.append("----------- Now printing reference (thread-to-xid mapping)            ----- \n");
      p.append(printMap(mapThreadToXid, "    ") + "\n\n");
      p.append("----------- End of transaction manager core dump.                     ----- \n");
      p.append("----------- Have a good day!                                          ----- \n");
    }

    return p.toString();
  }
  //--------------------------------------
  // firePostTransactionCreationListeners(...) helper
  //--------------------------------------
  private void firePostTransactionCreationListeners(IBOTransaction ta) {
    // Listeners run while the list is being iterated, so a listener must not add or remove
    // listeners from transactionCreated. When called from getTransaction, lock is held as well.
    synchronized (postTransactionCreationListeners) {
      Iterator i = postTransactionCreationListeners.iterator();
      while (i.hasNext()) {
        PostTransactionCreationListener listener = (PostTransactionCreationListener)i.next();
        listener.transactionCreated(ta);
      }
    }
  }
  //--------------------------------------
  // getStatus , getTransaction(...) API
  //--------------------------------------
  public final int getStatus() throws SystemException {
    // A thread without a transaction gets STATUS_NO_TRANSACTION rather than an exception.
    Transaction ta = getTransaction(false, null);
    if (ta == null) {
      return Status.STATUS_NO_TRANSACTION;
    } else {
      return ta.getStatus();
    }
  }

  public final Transaction getTransaction() throws SystemException {
    return getTransaction(false, null);
  }

  /**
   * A given Xid is used as is and is never entered into the thread maps. With null, the calling
   * thread's Xid is used. Even a plain lookup from an unseen thread registers it under a new Xid.
   */
  private Transaction getTransaction(boolean createNew, Xid virtualXid) throws SystemException {
    synchronized (lock) {
      Xid xid = null;
      if (virtualXid != null) {
        xid = virtualXid;
      } else {
        xid = getXidForCurrentThread();
        if (xid == null) {

          // ok so we really haven't seen this thread before ...
          if (D.debugIBO_JTA) {
            D.debug("IBO.JTA", this + ".getTransaction: we haven't seen this thread before");
          }
          xid = addCurrentThread();
        } else {
          if (D.debugIBO_JTA) {
            D.debug("IBO.JTA", this + "  we have seen this thread before!");
          }
        }
      }

      IBOTransaction result = null;
      result = (IBOTransaction) mapTransactions.get(xid);
      if (D.debugIBO_JTA && (result != null)) {
        D.debug("IBO.JTA",
                this + "  Found transaction " + result
                + " for xid " + xid);
      }

      // Do we need to create a new transaction?
      if (createNew) {
        if (result != null) {
          int txStatus = result.getStatus();
          // These are the running states, the same set isActiveTransaction counts when activeOnly
          // is false. A transaction in any other state, such as STATUS_COMMITTED or
          // STATUS_ROLLEDBACK, is replaced by the new one.
          if ((txStatus == Status.STATUS_ACTIVE)
              || (txStatus == Status.STATUS_COMMITTING)
              || (txStatus == Status.STATUS_MARKED_ROLLBACK)
              || (txStatus == Status.STATUS_PREPARED)
              || (txStatus == Status.STATUS_PREPARING)
              || (txStatus == Status.STATUS_ROLLING_BACK)
            )
          {
            if (D.debugIBO_JTA) {
              D.error("IBO.JTA", this
                      +
                      " Cannot restart transaction, createNew=true, result="
                      + result
                      + ", state="
                      + result.getStatus());
            }

            throw new RuntimeException(
                    "Could not restart transaction, it's already running"
            );
          }
        }

        // The timeout is read here and passed by value. A later setTransactionTimeout does not
        // change this call's argument.
        result = createNewTransaction(this, xid, transactionTimeout);
        if (D.debugIBO_JTA) {
          D.debug("IBO.JTA",
            this + " Associating transaction " + result
            + " for thread with xid " + xid);
        }
        mapTransactions.put(xid, result);
        // Listeners are called while lock is held, so they must not wait on another thread that
        // needs this manager.
        firePostTransactionCreationListeners(result);
      }
      return result;
    }
  }

  public final Transaction getTransaction(Xid xid) throws SystemException {
    return getTransaction(false, xid);
  }

  /**
   * Returns the default JTS transaction timeout.
   *
   * @return The default transaction timeout, in seconds.
   */
  public final int getTransactionTimeout() {
    return transactionTimeout;
  }
  //--------------------------------------
  // get...ThreadToXid(), ThreadNameToXid maps helpers
  //--------------------------------------
  /**
   * Used internally to retrieve the Xid from our Thread to Xid HashMap
   * for the current thread.
   * @return Xid for this thread
   */
  private Xid getXidForCurrentThread() {
    // Callers hold lock, because the maps are plain HashMaps. addCurrentThread stores entries
    // under the Thread object, which the second lookup uses.
    Thread currentThread = Thread.currentThread();
    Xid result = null;
    if (D.debugIBO_JTA) {
      D.debug("IBO.JTA", this + " Searching for Xid for Thread " + currentThread);
    }

    byte b[] = currentThread.getName().getBytes();

    result = (Xid)mapThreadToXid.get(b);

    if (result == null) {
      result = (Xid)mapThreadToXid.get(currentThread);
      if (D.debugIBO_JTA) {
          D.debug("IBO.JTA", this + " Found thread using threadToXid, result: " + result);
      }
    } else if (D.debugIBO_JTA) {
      D.debug("IBO.JTA", this + " Xid found using thread name: " + result);
    }

    return result;
  }
  //--------------------------------------
  // printMap(...), printTransactionInfo(...) helpers
  //--------------------------------------
  /**
   * Used internally to debug output one of our internal maps
   * @param map HashMap we display
   * @return a string holding the map contents and some tips about it.
   */
  private String printMap(HashMap map, String indent) {
    // Caller must hold lock. GenericTransactionImpl values get detail lines, and other values
    // print via toString only.
    StringBuffer result = new StringBuffer();
    Iterator i = map.keySet().iterator();
    while(i.hasNext()){
      Object key = i.next() ;
      Object value = map.get(key);
      result.append(indent + "KEY: " + key + " = VALUE: " + value + "\n");
      if (value instanceof GenericTransactionImpl) {
        result.append(printTransactionInfo((GenericTransactionImpl)value, indent + "    "));
      }
    }
    return result.toString();
  }
  /**
   * Used internally to return textual status of GenericTransactionImpl instance
   * @param t GenericTransactionImpl  instance
   * @return text representatio of th instance (skipped connection information)
   */
  private String printTransactionInfo(GenericTransactionImpl t, String indent) {
    StringBuffer result = new StringBuffer();
    GenericTransactionImpl.Info i = t.getInfo();
    result.append(indent + "transactions details follow:\n");
    result.append(indent + "              status: " + i.status + "\n");
    result.append(indent + "                 xid: " + i.xid + "\n");
    result.append(indent + "bitmapValidResources: " + i.bitmapValidResources + "\n");
    result.append(indent + "     number of XARes: " + i.listXAResources.size() + "\n");
    result.append(indent + "     number of Syncs: " + i.listSynchronizations.size() + "\n");
    return result.toString();
  }
  //--------------------------------------
  // removePostTransactionCreationListener(...) helper
  //--------------------------------------
  public final void removePostTransactionCreationListener(
    PostTransactionCreationListener listener)
  {
    synchronized (postTransactionCreationListeners) {
      postTransactionCreationListeners.remove(listener);
    }
  }
  //--------------------------------------
  // removeTransactionFromInternalList(...) helper
  //--------------------------------------
  /**
   * Removes the transaction of the given Xid and the thread
   * mapping of that Xid from the internal maps.
   * @param xid the Xid to remove
   * @return true if a transaction was removed
   */
  public final boolean removeTransactionFromInternalList(Xid xid) {
    // Clears the Xid from all three maps. A virtual Xid is only in mapTransactions, so the thread
    // maps stay unchanged. Returns false when nothing was mapped, for example on a second close.
    boolean result = false;

    synchronized (lock) {
      Object removedTransaction = mapTransactions.remove(xid);
      if (removedTransaction != null) {
        result = true;
      }
      if (D.debugIBO_JTA) {
        D.debug("IBO.JTA",
                this + " Removed the transaction " + xid + " from the list: " + result);
      }
      Object removedThread = mapXidToThread.remove(xid);
      if (D.debugIBO_JTA) {
        D.debug("IBO.JTA", this + " Removed the thread " + removedThread + " from the list.");
      }
      if (removedThread != null) {
        mapThreadToXid.remove(removedThread);
        if (D.debugIBO_JTA) {
          D.debug("IBO.JTA", this + " Removed the xid from the list.");
        }
      }
    }
    return result;
  }

  //--------------------------------------
  // resume(...) API
  //--------------------------------------
  public final void resume(Transaction transaction)
    throws
    InvalidTransactionException,
    IllegalStateException,
    SystemException
  {
    throw new UnsupportedOperationException("Method resume() not yet implemented.");
  }
  //--------------------------------------
  // rollback() API
  //--------------------------------------
  public final void rollback()
    throws
    IllegalStateException,
    SecurityException,
    SystemException
  {
    // Acts on the calling thread's transaction, and the mapping stays until close.
    Transaction ta = getTransaction(false, null);
    if (ta == null) {
      throw new IllegalStateException("Thread is not associated with an transaction");
    }
    ta.rollback();
    if (D.debugIBO_JTA) {
      D.info("IBO.JTA", this + " Transaction rolled back.");
    }
  }
  //--------------------------------------
  // setRollbackOnly() API
  //--------------------------------------
  public final void setRollbackOnly()
      throws IllegalStateException, SystemException {
    // Same association rule as commit().
    Transaction ta = getTransaction(false, null);
    if (ta == null) {
      throw new IllegalStateException("Thread is not associated with an transaction");
    }
    ta.setRollbackOnly();
    if (D.debugIBO_JTA) {
      D.warn("IBO.JTA", this + " Transaction set to rollback only");
    }
  }
  //--------------------------------------
  // setTransactionTimeout(...) API
  //--------------------------------------
  /**
   * Modifies the value of the JTS transaction timeout for transactions subsequently initiated.
   * @param timeout The new transaction timeout value, in seconds.
   */
  public final void setTransactionTimeout(int timeout) throws SystemException {
    // Values of 0 or below become 0, meaning no timeout. For example, -5 becomes 0 and 30 stays
    // 30. Only transactions created afterwards get the new value.
    if (timeout > 0) {
      transactionTimeout = timeout;
    } else {
      transactionTimeout= 0;
    }
  }
  //--------------------------------------
  // suspend() API
  //--------------------------------------
  public final Transaction suspend() throws SystemException {
    throw new UnsupportedOperationException("Method suspend() not yet implemented.");
  }
  //--------------------------------------
  // Transaction timout constant...
  //--------------------------------------
  /**
   * Defines the default transaction timeout in seconds. Defaults to 0
   * (no timeout).
   */
  private static final int DEFAULT_TRANSACTION_TIMEOUT = 0;
  //--------------------------------------
  // Our lock object we synchronize with
  //--------------------------------------
  private Object lock = new Object();
  //--------------------------------------
  // Lock Objects list and helpers
  //--------------------------------------
  /**
   * Our ThreadObject to XID HashMap (instance attribute used to keeps track of
   * that threads and their XIDs sunning transactions).
   * For this our HashMap holds (Object)Thread's as keys and (XID)Xid s
   * as data.
   */
  private HashMap mapThreadToXid = new HashMap();
  /**
   * The XID we use to look up transactions
   */
  private HashMap mapTransactions = new HashMap();
  /**
   * Our thread's XID to the the Object(Thread) HashMap.
   * Used to retrieve the Thread object (of type Object) for an XID.
   */
  private HashMap mapXidToThread = new HashMap();
  //--------------------------------------
  // postTransactionCreationListeners list
  //--------------------------------------
  /**
   * Our list with post transaction creation listeners.
   * Used to notify all listeners that a new transaction has been created from us.
   */
  private LinkedList postTransactionCreationListeners = new LinkedList();
  //--------------------------------------
  // Our transaction timeout
  //--------------------------------------
  /**
   * The timeout (in seconds) passed to newly created transactions.
   * User can modify this by calling setTransactionTimeout(...) method.
   */
  private volatile int transactionTimeout = DEFAULT_TRANSACTION_TIMEOUT;
}
