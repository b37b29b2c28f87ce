/*
 * Query over raw SQL result sets. Candidates, imports and variables are rejected with
 * UnsupportedOperationException. Under the thread lock, execute checks the transaction state, the
 * base class and initialization, in that order. It then asks the datastore service for the
 * "com.norsanor.ibo.query.RESULT_SET" query kind, wraps the result according to the core type, and
 * registers both the wrapper and the underlying result.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.client.PersistenceManagerImpl;
import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.services.datastore.jdbc.query.ExtQuery;
import com.norsanor.ibo.core.services.datastore.jdbc.query.ResultSetQuery;

import java.util.Collection;
import java.util.List;

import javax.jdo.Extent;

public class ResultSetQueryImpl extends AbstractQuery implements ResultSetQuery {

	private static final long serialVersionUID = -6153945553596054267L;

	public ResultSetQueryImpl(QueryConfiguration config) {
		super(config);
	}
	
	/**
	 * Candidates cannot be set; the base class is what selects the mapping and connection when the
	 * query runs.
	 */
	public void setCandidates(Extent cds) {
		throw new UnsupportedOperationException("Method setCandidates() not supported.");
	}
	
	public void setCandidates(Collection cds) {
		throw new UnsupportedOperationException("Method setCandidates() not supported.");
	}

	public void declareImports(String imports) {
		throw new UnsupportedOperationException("Method declareImports() not supported.");
	}
	
	public void declareVariables(String variables) {
		throw new UnsupportedOperationException("Method declareVariables() not supported.");
	}
	
	public Object execute() {
		try {
			// The lock covers the checks, the datastore call and result registration, and the
			// finally block releases it even if any of them throws.
			super.getThreadSynchronizationService().lock();
			
			checkExecuteRequirements();
	
			// Returns the list itself or an iterator over it, depending on
			// the result set core type.
			
			Object queryResult = super.getDataStoreService().findByQuery(
					"com.norsanor.ibo.query.RESULT_SET", this);
			Object retValue;
	
			// CORE_ITERATOR gives an iterator, CORE_LIST_ITERATOR a list iterator, and any other
			// type returns the list itself. The casts need the datastore result to be a List.
			switch (getResultSetCoreType()) {
				case ExtQuery.CORE_ITERATOR:
					retValue = ((Collection) queryResult).iterator();
					break;
				case ExtQuery.CORE_LIST_ITERATOR:
					retValue = ((List) queryResult).listIterator();
					break;
				default:
					retValue = queryResult;
					break;
			}
			
			addQueryResult(retValue, queryResult);
			
			return retValue;
		} finally {
			super.getThreadSynchronizationService().unlock();
		}
	}
	
	private void checkExecuteRequirements() {
		
		PersistenceManagerImpl iboPM = (PersistenceManagerImpl) getPersistenceManager();
		
		// Fails with IBO#2005 only when a persistence manager exists, its transaction is inactive
		// and nontransactional reads are disabled; a null manager skips this check.
		if ( (iboPM != null) && (!iboPM.currentTransaction().isActive())
			&& (!iboPM.getConfigurationService().getNontransactionalRead()) ) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
				"[IBO#2005]", null);
		}

		if ( getBaseClass()==null ) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
				"[IBO#3009]", null);
		}

		// check if query was getting initialized correctly.
		if ( !super.isInitialized() ) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
				"[IBO#3021]", null);
		}
	}
}
