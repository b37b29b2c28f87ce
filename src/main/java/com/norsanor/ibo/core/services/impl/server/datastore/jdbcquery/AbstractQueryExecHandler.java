/*
 * Shared base for JDBC query execution handlers. It holds the service provider, builds an optional
 * pessimistic-lock suffix from configuration, picks the result set proxy for a query, and prepares
 * user filter parameters before execution. In initFilterParameter, each IQL factory parameter
 * value is copied into every JDOQLParameter with the same name. When the parameter has a path, the
 * value is first resolved through getParameterValue, and evaluateRuntimeCast is then applied.
 * checkParameterValueConversions separately rewrites values through mapping value converters.
 * Subclasses supply close() to release their own resources.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.datastore.jdbc.UserFilter;
import com.norsanor.ibo.core.services.datastore.jdbc.query.JDOQLParameter;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingUtils;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ObjectBuilder;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy.JdbcMultipleModeResultSetProxy;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy.JdbcResultSetProxy;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy.ResultSetProxy;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.QueryUtilities;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectQuery;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ValueConverter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.jdo.JDODataStoreException;

public abstract class AbstractQueryExecHandler
{
	public AbstractQueryExecHandler(JDBCServiceProvider provider)
	{
		this.provider = provider;
	}

	public abstract void close();

	/**
	 * Returns null in optimistic mode, so callers get no lock clause. Otherwise it returns " for
	 * update", extended to " for update nowait" when pessimistic waiting is switched off.
	 */
	protected String createPessimisticLock()
	{
		String pLock = null; // default
		if (!provider.getConfigurationService().getOptimistic())
		{
			pLock = " for update";
			if (!provider.getConfigurationService().getPessimisticWait())
			{
				pLock = pLock + " nowait";
			}
		}
		return pLock;
	}

	/**
	 * The multiple-mode proxy is used only when MappingUtils.isFrimMode accepts the base class
	 * together with its candidate classes from the class mapping, and those candidates are handed
	 * to it. Otherwise the plain proxy is built and candidateClasses stays empty. Both proxies
	 * receive the provider argument, not the field.
	 */
	public ResultSetProxy getResultSetProxy(AbstractQuery query, QueryResources resources,
			ObjectBuilder objectBuilder, JDBCServiceProvider provider, MappingService ms)
			throws JDODataStoreException
	{
		// Find the subclasses
		boolean modeMultiple = false;
		List candidateClasses = new ArrayList();
		Class[] realCandidates =
				MappingUtils.getSafeCandidateClasses(ms.getClassMapping(query.getBaseClass()));
		if (MappingUtils.isFrimMode(query.getBaseClass(), realCandidates))
		{
			modeMultiple = true;
			candidateClasses = Arrays.asList(realCandidates);
		}
		else
		{
			modeMultiple = false;
		}

		// Create the ResultSetProxy
		ResultSetProxy jdbcResultSetProxy = null;
		if (modeMultiple)
		{
			jdbcResultSetProxy = new JdbcMultipleModeResultSetProxy(query, resources, objectBuilder,
					provider, candidateClasses);
		}
		else
		{
			jdbcResultSetProxy = new JdbcResultSetProxy(query, resources, objectBuilder, provider);
		}
		return jdbcResultSetProxy;
	}

	/**
	 * Replaces the internal value of each JDOQLParameter whose mapping is a ValueConverter with
	 * its data-store form. Returns without work when the query, its user filter or the parameter
	 * list is null, and skips list entries of other types.
	 */
	protected final void checkParameterValueConversions(IntermediateQuery iqlQuery)
	{
		if (iqlQuery == null)
		{
			return;
		}
		SQLSelectQuery sql = iqlQuery.getSQLSelectQuery();
		UserFilter userFilter = sql.getUserFilter();
		if (userFilter == null)
		{
			return;
		}
		List params = userFilter.getParameters();
		if (params == null)
		{
			return;
		}
		Iterator iter = params.iterator();
		while (iter.hasNext())
		{
			Object o = iter.next();
			if (o instanceof JDOQLParameter)
			{
				JDOQLParameter p = (JDOQLParameter) o;
				Object value = p.getValue();
				Mapping mapping = p.getMapping();
				if (mapping != null && mapping instanceof ValueConverter)
				{
					Object out = ((ValueConverter) mapping).convertToDataStore(value);
					p.setInternalValue(out);
				}
			}
		}
	}

	/**
	 * Initialize the user filter parameters with the values of the IQL factory parameters.
	 * 
	 * @param iql
	 *          The intermediate query holding the user filter
	 * @param iqlQuery
	 *          The IQL query providing the parameter values
	 */
	protected final void initFilterParameter(IntermediateQuery iql, IQLQuery iqlQuery)
	{
		SQLSelectQuery sql = iql.getSQLSelectQuery();
		if (sql.getUserFilter() == null) return;
		List userParamList = sql.getUserFilter().getParameters();
		IQLFactory fact = iqlQuery.getFactory();
		Iterator it = fact.getParameters().values().iterator();
		while (it.hasNext())
		{
			QueryParameter freshParam = (QueryParameter) it.next();
			// Every user parameter with a matching name receives the value, so a name used at
			// several places in the filter is set at each of them.
			for (int k = 0; k < userParamList.size(); k++)
			{
				if (userParamList.get(k) instanceof JDOQLParameter)
				{
					JDOQLParameter jdoqlParam = (JDOQLParameter) userParamList.get(k);
					if (jdoqlParam.getName().equals(freshParam.getParameterName()))
					{
						Object paramValue;
						// Without a path the raw value is used; with a path, getParameterValue
						// walks fields starting from the supplied value object.
						if (jdoqlParam.getPath() == null)
						{
							paramValue = freshParam.getValue();
						}
						else
						{
							paramValue = getParameterValue(jdoqlParam, freshParam.getValue());
						}
						jdoqlParam.setInternalValue(paramValue);
						// The runtime cast runs only after the value has been stored and works on
						// what getValue then reports.
						evaluateRuntimeCast(jdoqlParam);
					}
				}
			}
		}
	}

	/**
	 * Make a runtime type cast of the parameter value if the parameter has a target type.
	 * 
	 * @param p
	 */
	protected final void evaluateRuntimeCast(JDOQLParameter p)
	{
		Object fromValue = p.getValue();
		Class toClass = p.getTargetType();
		// Null values and parameters without a target type are left unchanged.
		if (fromValue == null || toClass == null) return;
		Object toValue = QueryUtilities.runtimeCast(toClass, fromValue);
		p.setInternalValue(toValue);
	}

	/**
	 * Construct the parameter value by following the field path of the parameter, starting
	 * after its first '.'.
	 * 
	 * @param p
	 * @param value
	 */
	protected final Object getParameterValue(JDOQLParameter p, Object value)
	{
		String path = p.getPath();
		// The segment before the first dot is skipped. For example, path "p.address.city" reads
		// field address from the value, then field city from that result. A path with no dot
		// returns the value as is.
		int idx = path.indexOf('.');
		if (idx == -1){
		    return value;
		}
		path = path.substring(idx + 1);
		StringTokenizer st = new StringTokenizer(path, ".");
		while (st.hasMoreElements())
		{
			try
			{
				// The field is looked up on the runtime class of the current value. A null
				// intermediate value, or any failure while finding or reading a field, ends in the
				// catch and is rethrown as a RuntimeException that carries only the message.
				Field f = JDOUtilities.findField(value.getClass(), st.nextToken());
				f.setAccessible(true);
				value = f.get(value);
			}
			catch (Exception ex)
			{
				throw new RuntimeException("value not constructed; reason=" + ex.getMessage());
			}
		}
		return value;
	}

	/**
	 * Set by the constructor and read by createPessimisticLock.
	 */
	protected JDBCServiceProvider provider;
}
