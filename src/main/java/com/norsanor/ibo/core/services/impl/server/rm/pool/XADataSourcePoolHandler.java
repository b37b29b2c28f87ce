/*
 * Adapts one or two externally supplied XADataSources to the ResourcePool contract without pooling
 * anything itself. init must run first. It resolves a required transactional source, either by
 * JNDI lookup when a JNDI name is configured or else from the instance in the properties. It then
 * resolves an optional non-transactional source the same way and tolerates its absence.
 * createConnection takes an XAConnection from the non-transactional source when no transaction is
 * running and that source exists, otherwise from the transactional one, optionally enlists its
 * XAResource, and returns the JDBC handle. After close, the checked methods throw.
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
import javax.sql.XAConnection;
import javax.sql.XADataSource;

public class XADataSourcePoolHandler implements ResourcePool 
{
  /**
   * ds must be non-null once init returns; ntxDS may stay null, in which case every connection
   * comes from ds.
   */
  private XADataSource ds, ntxDS;
  /**
   * Set only after a successful JNDI lookup, so a later init skips that lookup. When the source
   * comes straight from the properties, these stay false and each init reads the properties again.
   * The public supports methods test the data source fields, not these flags.
   */
  private boolean supportsTransactional=false, supportsNonTransactional=false;
  
  /**
   * Always throws; enlistment is done inside createConnection instead.
   */
  public void enlistInTransaction(Object realResource, TransactionService tx) 
  {
    throw new UnsupportedOperationException("Not supported, and should not happen in a managed environment (please report this message)");
  }
  
  public boolean supportsTransactional() 
  {
    if (this.closed)
      throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "XADataSourcePoolHandler");
    return this.ds!=null;
  }
  public boolean supportsNonTransactional()
  {
    if (this.closed)
      throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "XADataSourcePoolHandler");
    return this.ntxDS!=null;
  }
  public void close()
  {
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": close called");
    this.closed=true;
  }
  public Object createConnection(TransactionService tx, boolean enlistInTransaction, boolean autoCommit) throws Exception 
  {
    if (this.closed)
      throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "XADataSourcePoolHandler");
    // With autoCommit on, each statement would commit by itself rather than with the transaction
    // the connection is enlisted in, so the combination is refused.
    if (enlistInTransaction & autoCommit)
      throw new Exception("Transaction enlistment and autoCommit turned on at the same time");

    XAConnection con = null;
    // Example: no running transaction and ntxDS set gives ntxDS; a running transaction, or ntxDS
    // null, gives ds.
    if (!tx.isRunningTransaction() & this.ntxDS!=null)
      con=this.ntxDS.getXAConnection();
    else
      con=this.ds.getXAConnection();
    
    Connection result;
    try {
      // Enlistment needs both the request and a running transaction; with enlistInTransaction true
      // but no transaction running, the connection comes back unenlisted.
      if (enlistInTransaction && tx.isRunningTransaction())
      {
        // enlist
        if (D.debugIBO_RM_JDBC)
          D.info("IBO.RM.JDBC", this+": createConnection: trying to enlist resource within transaction tx="+tx.getTransaction());
        tx.getTransaction().enlistResource(con.getXAResource());
        if (D.debugIBO_RM_JDBC)
          D.info("IBO.RM.JDBC", this+": createConnection: enlisted resource within transaction tx="+tx.getTransaction());
      }
      
      result = con.getConnection();
    }
    catch (Exception ex) {
      // Closing the XAConnection keeps a failed enlistment or handle request from leaving it open;
      // a close failure is swallowed so the original exception is rethrown.
      try {
        con.close();
      }
      catch (Exception closeEx) {
        // the original failure is reported instead
      }
      throw ex;
    }
    try {
      // A failure here is logged only when debugging is on; the connection is still returned with
      // whatever autoCommit it had.
      result.setAutoCommit(autoCommit);
    }
    catch (Exception ex) {
      if (D.debugIBO_RM_JDBC)
        D.warn("IBO.RM.JDBC", this+": Failed to set autoCommit: "+ex.getMessage());
    }
    return result; 
  }

  public void init(FactoryProperties props, ThreadLock resourceRequestLock) throws Exception 
  {
    if (this.closed)
      throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "XADataSourcePoolHandler");
    if (!supportsTransactional)
    {
      if (props.getJndiName()!=null)
      {
        try {
          if (D.debugIBO_RM_JDBC)
            D.debug("IBO.RM.JDBC", this+": init: using JNDI name to retrieve datasource");
          InitialContext ctx = new InitialContext();
          try {
            this.ds=(XADataSource)ctx.lookup(props.getJndiName());
          }
          finally {
            try { ctx.close(); } catch (Exception ignore) {}
          }
          this.supportsTransactional=true;
        }
        catch (Exception ex) {
          if (D.debugIBO_RM_JDBC)
          {
            D.debug("IBO.RM.JDBC", this+": "+ex.fillInStackTrace());
            D.debug("IBO.RM.JDBC", this+": init: failed to use JNDI datasource, reason: "+ex.getMessage());
          }
          // A lookup or cast failure is rethrown with the JNDI name in the message.
          throw new Exception("Failed to use JNDI datasource "+props.getJndiName()+", reason: "+ex.getMessage());
        }
      }
      else
      {
        this.ds=props.getXaDataSource();
      }
    }
    // Reached with ds null when neither a JNDI name nor an instance was given, or when the lookup
    // returned null.
    if (this.ds==null)
      throw new Exception("Failed to open XADataSource, no JNDI name or XADataSource instance passed");
    if (!supportsNonTransactional)
    {
      if (props.getNonTxJndiName()!=null)
      {
        try {
          InitialContext ctx = new InitialContext();
          try {
            this.ntxDS=(XADataSource)ctx.lookup(props.getNonTxJndiName());
          }
          finally {
            try { ctx.close(); } catch (Exception ignore) {}
          }
          this.supportsNonTransactional=true;
        }
        catch (Exception ex) {
          // ignored, the transactional datasource is used instead
        }
      }
      else
      {
        // May be null; init still succeeds and only logs a warning.
        this.ntxDS=props.getNonTxXaDataSource();
      }
    }
    if (this.ntxDS==null && D.debugIBO_RM_JDBC)
      D.warn("IBO.RM.JDBC", this+": init: could non acquire non-transactional datasource");
  }

  /**
   * Set by close and never reset; every public method except close and enlistInTransaction checks
   * it.
   */
  private boolean closed=false;
  /**
   * Always throws; the closed check only decides which exception is thrown.
   */
  public void setPoolConfiguration(IntelliBOPoolConfiguration poolConfiguration) throws Exception 
  {
    if (this.closed)
      throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "XADataSourcePoolHandler");
    throw new Exception("Changing pool properties of underlying XADataSource not supported");
  }

}
