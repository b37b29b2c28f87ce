/*
 * Pairs one physical JDBC connection with XA bookkeeping for a pool owned by an
 * IntelliBOXADataSource, and acts as its own XAResource. The connection is wrapped at
 * construction, and getConnection hands out that wrapper. start records the branch xid. commit or
 * rollback then finishes the work on the wrapper, closes it, returns this object to the master's
 * pool and clears the xid. Outside a branch, jdbcPostConnectionCloseEvent returns the object to
 * the pool instead. prepare, end and forget do no work, and recover reports at most the current
 * xid.
 */
package com.norsanor.ibo.core.services.impl.server.rm.pool.ibods;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * IntelliBO's implementation of the XAConnection & XAResource 
 * interfaces, used by the XA pooling API.
 */
public class IntelliBOXAConnection implements XAConnection, XAResource
{
  IntelliBOJDBCConnectionWrapper con;
  private IntelliBOXADataSource master;
  private Xid xid=null;
  /**
   * Duplicates are allowed and each copy is notified on close; remove drops only the first
   * occurrence.
   */
  private LinkedList listeners;

  public IntelliBOXAConnection(Connection con, IntelliBOXADataSource master, boolean commitOperation, boolean closeOperation, boolean rollbackOperation, boolean rollbackPriorPoolOperation)
  {
    this.listeners=new LinkedList();
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC",this+": <init>");
    // The wrapper gets a back-reference to this object, and its argument order puts
    // rollbackOperation before closeOperation, the reverse of this constructor's parameters.
    this.con = new IntelliBOJDBCConnectionWrapper(this, con, commitOperation, rollbackOperation, closeOperation, rollbackPriorPoolOperation);
    this.master=master;
  }
  
  public IntelliBOJDBCConnectionWrapper getUnderlying()
  {
    return this.con;
  }
  public XAResource getXAResource() throws SQLException {
    // The resource is this object itself, so XA calls and connection calls share the same xid and
    // closed state.
    checkIfClosed();
    return this; 
  }

  public void addConnectionEventListener(ConnectionEventListener listener) {
    checkIfClosed();
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": addConnectionEventListener: "+listener);
    this.listeners.add(listener);
  }

  // Statement events are not supported
  public void addStatementEventListener(StatementEventListener listener) {
  }

  public void removeStatementEventListener(StatementEventListener listener) {
  }

  /**
   * Does not check closed, so calling it twice notifies the listeners twice; the physical
   * connection stays open.
   */
  public void close() throws SQLException {
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": close: doing nothing, because commit() closes connection");
    
    Iterator it=this.listeners.iterator();
    while (it.hasNext())
    {
      ConnectionEventListener listener=(ConnectionEventListener)it.next();
      listener.connectionClosed(new ConnectionEvent(this));
    }


    // Set after the notifications, so listeners can still call checked methods during their
    // callback.
    this.closed=true;
  }
  
  /**
   * Delegates the real close to the wrapper; throws once close has been called.
   */
  public void physicallyCloseConnection()
  {
    checkIfClosed();
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": physicallyCloseConnection: called");
    this.con.physicallyCloseConnection();
  }

  public Connection getConnection() throws SQLException
  {
    checkIfClosed();
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": getConnection: returning "+con);
    return this.con;
  }

  public void removeConnectionEventListener(ConnectionEventListener listener) {
    checkIfClosed();
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": removeConnectionEventListener: "+listener);
    this.listeners.remove(listener);
  }

  /**
   * Inside a branch this does nothing, because commit or rollback returns the object to the pool
   * when the branch ends.
   */
  void jdbcPostConnectionCloseEvent()
  {
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": jdbcPostConnectionCloseEvent: called");
    if (this.xid==null)
      this.master.putConnectionBackToPool(this);
  }

  public void commit(Xid xid, boolean onePhase) throws XAException {
    checkIfClosed();
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": commit: xid="+xid);
    
    // prepare only checks closed and returns XA_OK, so one-phase and two-phase commits do the same
    // work.
    if (onePhase)
      this.prepare(xid);
    
    try {
      this.con.commit();
    }
    catch (SQLException ex) {
      if (D.debugIBO_RM_JDBC)
        D.debug("IBO.RM.JDBC", this+": "+ex.fillInStackTrace());
      throw new XAException("IntelliBOXAConnection.commit: "+ex.getMessage());
    }
    finally
    {
      try {
        // Runs even when the commit failed; close errors are logged only in debug mode.
        this.con.close();
        if (D.debugIBO_RM_JDBC)
          D.debug("IBO.RM.JDBC", this+": Connection close");
      }
      catch (Exception ex)
      {
        if (D.debugIBO_RM_JDBC)
          D.debug("IBO.RM.JDBC", this+": "+ex.fillInStackTrace());
      }
      try {
        if (D.debugIBO_RM_JDBC)
          D.debug("IBO.RM.JDBC", this+": commit: master.putConnectionBackToPool...");
        // xid is still set at this point, so a jdbcPostConnectionCloseEvent raised while the
        // wrapper closes leaves pooling to this call.
        this.master.putConnectionBackToPool(this);
        if (D.debugIBO_RM_JDBC)
          D.debug("IBO.RM.JDBC", this+": commit: ...master.putConnectionBackToPool");
      }
      finally {
        // Cleared in a finally block so the branch ends even if returning the object to the pool
        // throws.
        this.xid=null;
      }
    }
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": commit: xid: "+xid);
  }

  /**
   * The xid stays set after end; only commit or rollback clears it.
   */
  public void end(Xid xid, int arg1) throws XAException {
    checkIfClosed();
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": end: xid="+xid);
  }
  
  public void forget(Xid xid) throws XAException {
    checkIfClosed();
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": forget: xid="+xid);
  }

  /**
   * No timeout is kept: this reports 0 and setTransactionTimeout returns false without storing
   * anything.
   */
  public int getTransactionTimeout() throws XAException {
    checkIfClosed();
    return 0;
  }
  
  /**
   * Identity only, so two connections from the same master count as different resource managers.
   */
  public boolean isSameRM(XAResource arg0) throws XAException {
    checkIfClosed();
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": isSameRM other="+arg0);
    if (arg0==this)
      return true;
    else
      return false;
  }

  public int prepare(Xid xid) throws XAException {
    checkIfClosed();
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": prepare: called");
    return XAResource.XA_OK;
  }
  
  public Xid[] recover(int flags) throws XAException {
    checkIfClosed();
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": recover: called");
    // A one-element array while a branch is active, otherwise an empty array.
    if (this.xid==null)
      return new Xid[0];
    return new Xid[] {this.xid};
  }
  
  /**
   * Same sequence as commit, with rollback in place of commit; the SQLException is not logged
   * here.
   */
  public void rollback(Xid xid) throws XAException {
    checkIfClosed();
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": rollback: xid="+xid);
    
    
    try {
      this.con.rollback();
    }
    catch (SQLException ex) {
      throw new XAException("IntelliBOXAConnection.rollback: "+ex.getMessage());
    }
    finally
    {
      try {
        this.con.close();
        if (D.debugIBO_RM_JDBC)
          D.debug("IBO.RM.JDBC", this+": Connection close");
      }
      catch (Exception ex)
      {
        // ignored
      }
      try {
        if (D.debugIBO_RM_JDBC)
          D.debug("IBO.RM.JDBC", this+": rollback: master.putConnectionBackToPool...");
        this.master.putConnectionBackToPool(this);
        if (D.debugIBO_RM_JDBC)
          D.debug("IBO.RM.JDBC", this+": rollback: ... master.putConnectionBackToPool");
      }
      finally {
        this.xid=null;
      }
    }
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": rollback: xid: "+xid);
  }
  
  public boolean setTransactionTimeout(int seconds) throws XAException {
    checkIfClosed();
    return false;
  }

  /**
   * flags are ignored and any earlier xid is replaced; from now on jdbcPostConnectionCloseEvent no
   * longer returns this object to the pool.
   */
  public void start(Xid xid, int flags) throws XAException  {
    checkIfClosed();
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": start: xid="+xid);
    this.xid=xid;
  }
  
  private void checkIfClosed()
  {
    if (closed)
      throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]","IntelliBOXAConnection");  
  }

  /**
   * Identity equality, matching hashCode below, so pools and listener lists tell instances apart
   * by reference.
   */
  public boolean equals(Object obj) {
    if (obj==this)
      return true;
    else
      return false;
  }

  public int hashCode() {
    return System.identityHashCode(this);
  }

  /**
   * Set only by close and never reset.
   */
  private boolean closed=false;
}
