/*
 * Represents a direct SQL query: either a statement text set as the filter, or a stored procedure
 * call with positional IN and OUT parameters kept in sets. execute checks the query under the
 * thread synchronization lock and passes it to the datastore service under the
 * "com.norsanor.ibo.query.DIRECT_SQL" key, then unwraps the returned list. Candidates, imports and
 * variables from the javax.jdo.Query API are rejected with UnsupportedOperationException.
 * Parameters compare equal by position alone, so each set holds at most one entry per position.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.client.PersistenceManagerImpl;
import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.services.datastore.jdbc.query.DirectSQLQuery;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.jdo.Extent;

public class DirectSQLQueryImpl extends AbstractQuery implements
                                                     DirectSQLQuery {

  /**
   * parameter of a stored procedure parameter.
   */
  public static class DirectSQLQueryParameter {

    public DirectSQLQueryParameter(int position,
                                   Object value,
                                   int type) {
      this.position = position;
      this.value = value;
      this.type = type;
    }

    /**
     * OUT-parameter form; the value stays null.
     */
    public DirectSQLQueryParameter(int position,
                                   int type) {
      this.position = position;
      this.value = null;
      this.type = type;
    }

    public int getPosition() {
      return position;
    }

    public Object getValue() {
      return value;
    }

    public int getType() {
      return type;
    }

    /**
     * the position of the parameter.
     */
    private int position;

    /**
     * the value of the parameter.
     */
    private Object value;

    /**
     * the SQL type of the parameter (@see {@link java.sql.Types}).
     */
    private int type;

    /**
     * Hash code and equality use only the position. In a HashSet, adding a second parameter at a
     * position already present leaves the first in place, since HashSet.add does not replace an
     * equal element.
     */
    public int hashCode() {
      return position;
    }

    public boolean equals(Object obj) {
      if (this == obj) return true;
      if (obj == null) return false;
      if (getClass() != obj.getClass()) return false;
      final DirectSQLQueryParameter other = (DirectSQLQueryParameter) obj;
      if (position != other.position) return false;
      return true;
    }
  }

  private final static long serialVersionUID = 5241312138886588841L;

  /**
   * @param config
   */
  public DirectSQLQueryImpl(QueryConfiguration config) {

    super(config);
  }

  /*
   * (non-Javadoc)
   * @see javax.jdo.Query#setCandidates(javax.jdo.Extent)
   */
  public void setCandidates(Extent cds) {

    throw new UnsupportedOperationException("Method setCandidates() not supported.");
  }

  /*
   * (non-Javadoc)
   * @see javax.jdo.Query#setCandidates(java.util.Collection)
   */
  public void setCandidates(Collection cds) {

    throw new UnsupportedOperationException("Method setCandidates() not supported.");
  }

  /*
   * (non-Javadoc)
   * @see javax.jdo.Query#declareImports(java.lang.String)
   */
  public void declareImports(String parm1) {

    throw new UnsupportedOperationException("Method declareImports() not supported.");
  }

  /*
   * (non-Javadoc)
   * @see javax.jdo.Query#declareVariables(java.lang.String)
   */
  public void declareVariables(String parm1) {

    throw new UnsupportedOperationException("Method declareVariables() not supported.");
  }

  /*
   * (non-Javadoc)
   * @see javax.jdo.Query#execute()
   */
  public Object execute() {

    try {
      super.getThreadSynchronizationService().lock();
      checkExecuteRequirements();
      // The returned list is unwrapped by size: one element is returned by itself, and two or more
      // as the list. An empty list or a non-list result yields Integer.MAX_VALUE; for example, a
      // call without OUT parameters gives an empty list.
      Object result = super.getDataStoreService().findByQuery("com.norsanor.ibo.query.DIRECT_SQL",
                                                              this);
      if (result instanceof List) {
        List queryResult = (List) result;
        if (queryResult.size() == 1) {
          return queryResult.get(0);
        }
        if (queryResult.size() > 1) {
          return queryResult;
        }
      }
      /* neither a single value nor a list was returned */
      return new Integer(Integer.MAX_VALUE); // 0x7fffffff;
    }
    finally {
      super.getThreadSynchronizationService().unlock();
    }
  }

  /*
   * (non-Javadoc)
   * @see com.norsanor.ibo.core.services.datastore.jdbc.query.DirectSQLQuery#setCall(java.lang.String)
   */
  public void setCall(String call) {

    m_call = call;
  }

  /*
   * (non-Javadoc)
   * @see com.norsanor.ibo.core.services.datastore.jdbc.query.DirectSQLQuery#getCall()
   */
  public String getCall() {

    return m_call;
  }

  /*
   * (non-Javadoc)
   * @see com.norsanor.ibo.core.services.datastore.jdbc.query.DirectSQLQuery#registerOutParameter(int,
   *      int)
   */
  public void registerOutParameter(int index,
                                   int sqlType) {

    // The set is created lazily, so getOutParameters returns null until the first registration;
    // the handler checks for that null.
    if (m_callOutParameters == null) {
      m_callOutParameters = new HashSet();
    }
    m_callOutParameters.add(new DirectSQLQueryParameter(index,
                                                        sqlType));
  }

  /*
   * (non-Javadoc)
   * @see com.norsanor.ibo.core.services.datastore.jdbc.query.DirectSQLQuery#getOutParameters()
   */
  public Set getOutParameters() {

    return m_callOutParameters;
  }

  /*
   * (non-Javadoc)
   * @see com.norsanor.ibo.core.services.datastore.jdbc.query.DirectSQLQuery#registerInParameter(int,
   *      java.lang.Object)
   */
  public void registerInParameter(int index,
                                  Object value) {

    // Delegates with Integer.MAX_VALUE as the SQL type; the handler reads the type only when
    // binding a null value with setNull.
    this.registerInParameter(index,
                             value,
                             Integer.MAX_VALUE);
  }

  /*
   * (non-Javadoc)
   * @see com.norsanor.ibo.core.services.datastore.jdbc.query.DirectSQLQuery#registerInParameter(int,
   *      java.lang.Object, int)
   */
  public void registerInParameter(int index,
                                  Object value,
                                  int type) {

    // Created lazily like the OUT set; registering an index twice keeps the earlier value, because
    // the set holds one entry per position.
    if (m_callInParameters == null) {
      m_callInParameters = new HashSet();
    }
    m_callInParameters.add(new DirectSQLQueryParameter(index,
                                                       value,
                                                       type));
  }

  /*
   * (non-Javadoc)
   * @see com.norsanor.ibo.core.services.datastore.jdbc.query.DirectSQLQuery#getInParameters()
   */
  public Set getInParameters() {

    return m_callInParameters;
  }

  private void checkExecuteRequirements() {

    PersistenceManagerImpl iboPM = (PersistenceManagerImpl) getPersistenceManager();
    // Unlike the delete query, a direct SQL query with a persistence manager always needs an
    // active transaction ([IBO#2009]); nontransactional settings are not consulted.
    if ((iboPM != null) && !iboPM.currentTransaction().isActive()) {
      throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
                                                    "[IBO#2009]",
                                                    null);
    }
    // After the transaction check, a base class is required ([IBO#3009]) and then the query must
    // be initialized ([IBO#3021]).
    if (getBaseClass() == null) {
      throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
                                                    "[IBO#3009]",
                                                    null);
    }
    if (!super.isInitialized()) {
      throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
                                                    "[IBO#3021]",
                                                    null);
    }
  }

  /**
   * The stored procedure name.
   */
  private String m_call;

  /**
   * this is collecting all IN Parameters.
   */
  private Set m_callInParameters;

  /**
   * this is collecting all OUT Parameters.
   */
  private Set m_callOutParameters;
}
