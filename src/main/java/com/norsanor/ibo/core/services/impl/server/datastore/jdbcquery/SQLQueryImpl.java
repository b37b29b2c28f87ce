/*
 * Holds a native SQL query's settings and runs it. execute locks the thread synchronization
 * service and validates the query. It then asks the datastore service for results under the SQL
 * query key and returns them as a list, a list iterator or an iterator, depending on the core
 * result type.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.client.PersistenceManagerImpl;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.services.datastore.jdbc.query.SQLQuery;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultSetUtilities;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * External representation of IBO SQL Queries.
 * 
 */
public class SQLQueryImpl extends AbstractQuery  implements SQLQuery {
	private static final long serialVersionUID = 1408317538426812097L;
	/**
	 * Creates a query with the given configuration.
	 */
	public SQLQueryImpl(QueryConfiguration config) {
		super(config);
	}

	/**
	 * Under a correction policy, keys and values are copied into a new map, folded to lower or
	 * upper case. For example, under lower case {"Name"="FIRST_NAME"} becomes
	 * {"name"="first_name"}. Keys that fold to the same text keep the value iterated last. With no
	 * policy, or a null map, the argument is stored as given.
	 */
	public void setResultSetTranslation(Map newRsTranslation) {
		int correction;
		if (newRsTranslation != null) {
			correction = super.getConfigurationService().getStatementCorrectionPolicy();
			// 0: no correction, 1: lower case, otherwise upper case
			if (correction != ConfigurationService.SCP_NONE) {
				Map copy = new HashMap(newRsTranslation.size());
				for (Iterator it = newRsTranslation.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry)it.next();

					String key; 
					if (correction == ConfigurationService.SCP_LOWERCASE) {
						key = entry.getKey().toString().toLowerCase();
					} else {
						key = entry.getKey().toString().toUpperCase();
					}

					String value; 
					if (correction == ConfigurationService.SCP_LOWERCASE) {
						value = entry.getValue().toString().toLowerCase();
					} else {
						value = entry.getValue().toString().toUpperCase();
					}

					copy.put(key, value);
				}
				newRsTranslation = copy;
			}
		}

		rsTranslation = newRsTranslation;
	}	

	public Map getResultSetTranslation() {
		return rsTranslation;
	}

	public void setFetchSize(int fetchSize) {
		super.getQueryConfiguration().setFetchSize(fetchSize);
	}
	
	public void setPartFetchOrderField(String fieldName) {
	    // not used in IBO
	}

	public Object execute() {
		try {			
			super.getThreadSynchronizationService().lock();
			
			// The finally block unlocks even when a check or the lookup throws.
			checkExecuteRequirements();

			Object queryResult = super.getDataStoreService().findByQuery("com.norsanor.ibo.query.SQL", this);

			Object retValue;
			switch (getResultSetCoreType()) {
			case CORE_LIST_ITERATOR:
				retValue = ((List)queryResult).listIterator();
				break;
			case CORE_ITERATOR:
				retValue = ((Collection)queryResult).iterator();
				break;
			default:
				retValue = queryResult;
				break;
			}
			// Both the returned wrapper and the underlying result are registered with the query.
			addQueryResult(retValue, queryResult);
			return retValue;
		} finally {			
			super.getThreadSynchronizationService().unlock();
		}
	}
	
	private Map rsTranslation = ResultSetUtilities.USE_REAL_FIELD_NAME;

	/**
	 * Checked in this order: IBO#2005 when a persistence manager has no active transaction and
	 * nontransactional reads are off, IBO#3009 without a base class, and IBO#3021 before
	 * initialization.
	 */
	private void checkExecuteRequirements() {
		PersistenceManagerImpl iboPM = (PersistenceManagerImpl)getPersistenceManager();
		if ((iboPM != null) && !iboPM.currentTransaction().isActive() && !iboPM.getConfigurationService().getNontransactionalRead()) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#2005]", null);			
		}
		
		if (getBaseClass() == null) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3009]", null);
		}
		
		if (!super.isInitialized()) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3021]", null);			
		}
	}

}
