/*
 * Keeps, per TransactionManager, one registry of XA resources, around-synchronizations, per-xid
 * user synchronizations and further creation listeners, and applies them to each new transaction.
 * getInstance builds the registry on first use and subscribes it to the manager, whose creation
 * callback then drives transactionCreated. The add, remove and set methods only edit what later
 * created transactions will see. Every instance method locks one static monitor shared by all
 * registries, so registries of different managers also wait on each other.
 */
package com.norsanor.ibo.core.services.impl.generics.tx;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.IBOTransaction;
import com.norsanor.ibo.core.services.PostTransactionCreationListener;
import com.norsanor.ibo.core.services.TransactionManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.transaction.Synchronization;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class TransactionRegistration implements PostTransactionCreationListener {

  /**
   * The lookup and creation run under the map's monitor, so concurrent first calls for one manager
   * build and subscribe a single instance.
   */
  public static TransactionRegistration getInstance(TransactionManager tm) {
    synchronized(tm2Registration) {
    TransactionRegistration instance =
      (TransactionRegistration)tm2Registration.get(tm);

    if(instance==null) {
      instance = new TransactionRegistration();
      tm.addPostTransactionCreationListener(instance);
      tm2Registration.put(tm,instance);
      if(D.debugIBO_JDO_TX) {
        D.debug("IBO.JDO.TX","TransactionRegistration.create new instance: tm="+tm);
      }
    } else {
      if(D.debugIBO_JDO_TX) {
        D.debug("IBO.JDO.TX","TransactionRegistration.found instance: tm="+tm);
      }
    }

    return  instance;
    }
  }

  /**
   * Only drops the cached registry; a later getInstance for the same manager builds and subscribes
   * a fresh, empty one.
   */
  public static void removeInstance(TransactionManager tm) {
    synchronized(tm2Registration) {
      tm2Registration.remove(tm);
    }
  }

  //------------------------------- private section ----------------------------

  private static Object lock = new Object();

  private static Map tm2Registration = new HashMap();

  /**
   * At most one user synchronization per Xid; a later set for the same xid replaces the earlier
   * one.
   */
  private Map mapUserSync = new HashMap();

  private LinkedList postTransactionCreationListeners = new LinkedList();

  private LinkedList resources = new LinkedList();

  private LinkedList syncs = new LinkedList();

  public TransactionRegistration() {
  }


  /**
   * Unlike resources and listeners, duplicates are kept, so a synchronization added twice is
   * attached twice to each new transaction, and one remove drops only the first copy.
   */
  public void addAroundSynchronization(Synchronization s) {
    synchronized(lock) {
      syncs.add(s);
      if(D.debugIBO_JDO_TX) {
        D.debug("IBO.JDO.TX",this+".addAroundSync: param sync="+s+" all syncs="+syncs);
      }
    }
  }

  /**
   * Ignores a listener that is already registered. This method takes the lock.
   */
  public void addPostTransactionCreationListener(PostTransactionCreationListener listener) {
    synchronized(lock) {
      if(!postTransactionCreationListeners.contains(listener)) {
        postTransactionCreationListeners.add(listener);
        if(D.debugIBO_JDO_TX) {
          D.debug("IBO.JDO.TX",this+".addPostTransactionCreationListener: param listener="+listener);
        }
      }
    }
  }

  public void addXAResource(XAResource res) {
    synchronized(lock) {
      if(!resources.contains(res)) {
        resources.add(res);
        if(D.debugIBO_JDO_TX) {
          D.debug("IBO.JDO.TX",this+".addXAResource: param res="+res+" all resources="+resources);
        }
      }
    }
  }

  public Synchronization getUserSynchronization(Xid xid) {
    synchronized(lock) {
      return (Synchronization)mapUserSync.get(xid);
    }
  }

  public void removeAroundSynchronization(Synchronization s) {
    synchronized(lock) {
      syncs.remove(s);
    }
  }

  public void removeXAResource(XAResource res) {
        synchronized(lock) {
            resources.remove(res);
        }
  }

  /**
   * A null synchronization clears the entry. The map is read only in transactionCreated, so the
   * entry must exist before the transaction with that xid is created.
   */
  public void setUserSynchronization(Synchronization userSync, Xid xid) {
    synchronized(lock) {
      if(userSync == null) {
        mapUserSync.remove(xid);
      } else {
        mapUserSync.put(xid,userSync);
      }
    }
  }

  /**
   * Order is fixed: enlist every resource, notify listeners, attach around-synchronizations, then
   * the user synchronization for the transaction's xid. The first failure stops the rest; enlist
   * and sync failures are wrapped as runtime exceptions, listener exceptions pass through
   * unwrapped.
   */
  public void transactionCreated(IBOTransaction ta) {
    if(D.debugIBO_JDO_TX) {
      D.debug("IBO.JDO.TX",this+".transactionCreated: ta="+ta);
    }

    // Holding the lock for the whole method keeps the lists from changing while they are iterated;
    // other threads calling add or remove wait until every callback has run.
    synchronized(lock) {

      //notify XAResources
      Iterator i = resources.iterator();
      boolean result;
      while(i.hasNext()) {
        XAResource res = (XAResource)i.next();
        try {
          // The boolean is only logged, so a resource that declines enlistment is not treated as
          // an error.
          result=ta.enlistResource(res);
          if(D.debugIBO_JDO_TX) {
            D.debug("IBO.JDO.TX",this+".transactionCreated: enlisting resource="+res+" result="+result);
          }
        } catch(Exception ex) {
          throw ExceptionManager.createRuntimeException("IBO.JDO.TX","[IBO#4015]",ex,this+".transactionCreated: could not enlist resource="+res+" reason="+ex.getMessage());
        }
      }

      //notify listeners for tx creation
      i = postTransactionCreationListeners.iterator();
      PostTransactionCreationListener listener;
      while(i.hasNext()) {
        listener = (PostTransactionCreationListener)i.next();
        listener.transactionCreated(ta);
      }

      //register my Synchronizations to tx (if any)
      i = syncs.iterator();
      while(i.hasNext()) {
        Synchronization res = (Synchronization)i.next();
        try {
          ta.addAroundSynchronization(res);
          if(D.debugIBO_JDO_TX) {
            D.debug("IBO.JDO.TX",this+".transactionCreated: enlisting sync="+res);
          }
        } catch(Exception ex) {
          throw ExceptionManager.createRuntimeException("IBO.JDO.TX","[IBO#4015]",ex,this+".transactionCreated: could not enlist sync="+res+" reason="+ex.getMessage());
        }
      }

      //register (if any) user Synchronization for this tx
      Synchronization userSync = (Synchronization)mapUserSync.get(ta.getXid());
      if(userSync!=null) {
        try {
          ta.addAroundSynchronization(userSync);
        } catch(Exception ex) {
          throw ExceptionManager.createRuntimeException("IBO.JDO.TX","[IBO#4016]", ex,
            this+" Exception when adding user synchronization: "+userSync);
        }
      }
    }
  }
}
