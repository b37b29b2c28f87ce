/*
 * Runs a JDOQL query through the data store service and shapes the returned list into the result
 * form the caller asked for. Fetch-plan, fetch-size, SQL hint, fetch clause, optimize-for clause
 * and distinct settings are all stored in the QueryConfiguration inherited from AbstractQuery, so
 * they take effect on the next execute call. execute holds the thread synchronization lock for its
 * whole run and validates the query before calling the data store. It then registers each shaped
 * result together with its source list.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.client.PersistenceManagerImpl;
import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.services.datastore.jdbc.query.JDOQLQuery;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JDOQLQueryImpl extends AbstractQuery implements JDOQLQuery {
	private static final long serialVersionUID = -5352265691146435211L;

	public JDOQLQueryImpl(QueryConfiguration config) {
		super(config);
	}

	/**
	 * Attributes added this way do not allow null; the two-argument form lets the caller allow it.
	 */
	public void addFetchGroupAttribute(String name) {
		addFetchGroupAttribute(name, false);
	}

	public void addFetchGroupAttribute(String name, boolean allowsNull) {
		getQueryConfiguration().getFetchPlan().addAttribute(name, allowsNull);
	}

	public Map getFetchGroupAttributes() {
		return getQueryConfiguration().getFetchPlan().getAttributes();
	}

	public void setFetchSize(int fetchSize) {
		super.getQueryConfiguration().setFetchSize(fetchSize);
	}

	public void setPartFetchOrderField(String fieldName) {
	}

	/**
	 * The unlock in the finally block pairs with the lock taken first, so a failed check or a data
	 * store error still releases it.
	 */
	public Object execute() {
		try {
			super.getThreadSynchronizationService().lock();

			checkExecuteRequirements();

			Object result = super.getDataStoreService().findByQuery(
					"javax.jdo.query.JDOQL", this);

			Object retValue = null;

			// A result from the data store that is not a List is not registered, and execute then
			// returns null.
			if (result instanceof List) {
				List queryResult = (List) result;
				// A unique query yields the first row only, or null when the list is empty; for
				// example, a list [a, b] returns a.
				if (getQueryConfiguration().isUnique()) {
					Iterator iterator = queryResult.iterator();
					if (iterator.hasNext()) {
						retValue = iterator.next();
					}
				} else {
					switch (getResultSetCoreType()) {
					case CORE_ITERATOR:
						retValue = queryResult.iterator();
						break;
					case CORE_LIST_ITERATOR:
						retValue = queryResult.listIterator();
						break;
					default:
						retValue = queryResult;
					}
				}
				// The shaped value is recorded together with the underlying list, so an iterator
				// result stays tied to the list it walks.
				addQueryResult(retValue, queryResult);
			}

			return retValue;
		} finally {
			super.getThreadSynchronizationService().unlock();
		}
	}

	/**
	 * The clone gets its own copy of the configuration. Filter, ordering, declarations,
	 * parameters, variables and imports are copied only when set, while the base class is always
	 * copied, even when it is null.
	 */
	public Object clone() {
		JDOQLQueryImpl queryClone = new JDOQLQueryImpl(super.getQueryConfiguration().getClone());

		if (this.getFilter() != null) {
			queryClone.setFilter(getFilter());
		}
		if (getOrdering() != null) {
			queryClone.setOrdering(getOrdering());
		}
		if (getDeclaredParameters() != null) {
			queryClone.declareParameters(getDeclaredParameters());
		}
		queryClone.setClass(getBaseClass());
		if (getQueryParameters() != null) {
			queryClone.setQueryParameters(getQueryParameters());
		}
		if (getQueryVariables() != null) {
			queryClone.setQueryVariables(getQueryVariables());
		}
		if (getQueryImports() != null) {
			queryClone.setQueryImports(getQueryImports());
		}

		return queryClone;
	}

	public void setSQLHint(String sqlHint) {
		getQueryConfiguration().setSQLHint(sqlHint);
	}

	public String getSQLHint() {
		return getQueryConfiguration().getSQLHint();
	}

	public void setSQLFetchClause(String fetchClause) {
		getQueryConfiguration().setSQLFetchClause(fetchClause);
	}

	public String getSQLFetchClause() {
		return getQueryConfiguration().getSQLFetchClause();
	}

	public void setSQLOptimizeForClause(String optForClause) {
		getQueryConfiguration().setSQLOptimizeForClause(optForClause);
	}

	public String getSQLOptimizeForClause() {
		return getQueryConfiguration().getSQLOptimizeForClause();
	}

	public void setUseDistinct(boolean useDistinct) {
		getQueryConfiguration().setUseDistinct(useDistinct);
	}

	public boolean isUseDistinct() {
		return getQueryConfiguration().isUseDistinct();
	}

	/**
	 * The checks run in order: transaction state first, then base class, then initialization, and
	 * the first one that fails throws.
	 */
	private void checkExecuteRequirements() {
		PersistenceManagerImpl iboPM = (PersistenceManagerImpl) getPersistenceManager();
		// This check is skipped when no persistence manager is attached; otherwise reading outside
		// an active transaction is allowed only when nontransactional read is enabled.
		if (iboPM != null && !iboPM.currentTransaction().isActive()
				&& !iboPM.getConfigurationService().getNontransactionalRead())
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#2005]", null);

		if (getBaseClass() == null)
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3009]", null);

		if (!super.isInitialized())
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3021]", null);
	}
}
