/*
 * Chooses how query results from a JDBC result set are held: which result set scroll type to
 * request, which list core walks the rows, and which list wraps them. getResultSetType derives a
 * type from the optimization hint. createListCore picks a core from the type that the opened
 * result set actually reports. createList builds the caching or non-caching list and can read
 * every row up front.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.datastore.jdbc.query.ExtQuery;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy.ResultSetProxy;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.jdbc.database.DatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ListCoreFactory {

	public static int getResultSetType(ClassMappingService cms, QueryConfiguration queryConfiguration,
			JDBCServiceProvider provider) {

		// Integer.MAX_VALUE is returned for any hint other than memory or time. It is also
		// returned when the database info fails to report a scroll type.
		int resultSetType = Integer.MAX_VALUE;

		switch (queryConfiguration.getOptimizationHint()) {
		case ExtQuery.OPT_MEMORY:
			DatabaseInfo dbInfo = provider.getResourceManager().lookupDatabaseInfo(cms.getDataSourceName());
			try {
				resultSetType = dbInfo.getResultSetInfo().getResultSetScrollType();
			} catch (SQLException e) {
			}
			break;
		case ExtQuery.OPT_TIME:
			resultSetType = ResultSet.TYPE_FORWARD_ONLY;
			break;
		}

		return resultSetType;
	}

	public static AbstractListCore createListCore(IQLQuery iqlQuery, QueryConfiguration queryConfiguration,
			JDBCServiceProvider provider, QueryResources resources) {

		MappingService ms = provider.getMappingService();
		ClassMappingService cms = ms.getClassMapping(iqlQuery.getFromPart().getBaseClass());

		try {

			AbstractListCore result = null;

			int resultSetType = resources.getResultSet().getType();

			// A forward-only result set gets the TFO core, which reads rows strictly ahead; every
			// other result set type gets the TS core.
			if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
				if (D.debugIBO_QUERY_JDBC) {
					D.debug("IBO.QUERY.JDBC", "Using core type TFO");
				}
				result = new ListCoreTypeTFO(provider.getResourceManager(), iqlQuery, cms, ms, resources);
			} else {
				if (D.debugIBO_QUERY_JDBC) {
					D.debug("IBO.QUERY.JDBC", "Using core type TS");
				}
				result = new ListCoreTypeTS(provider.getResourceManager(), cms, ms, resources);
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	public static List createList(AbstractQuery query, ResultSetProxy proxy, IQLQuery iql) {
		AbstractListImpl result = null;
		QueryConfiguration queryConfiguration = query.getQueryConfiguration();
		boolean isFetchAll = queryConfiguration.isFetchAll();
		// The list caches its rows when a result set type is configured or when all rows are
		// fetched at once.
		boolean useListCache = (queryConfiguration.getResultsetType() != 0) || isFetchAll;
		int fetchSize = queryConfiguration.getFetchSize();

		if (query.getOptimizationHint() == 1 || query.isFetchAll()) {
			result = new CachingListImpl(query.getNamingService(), proxy, fetchSize, useListCache, iql);
		} else {
			result = new NonCachingListImpl(query.getNamingService(), proxy, fetchSize, useListCache, iql);
		}

		// Fetch-all reads rows until get returns null; with three rows the loop calls get for
		// indexes 0 to 3 and then stops.
		if (isFetchAll) {
			Object current = null;
			int index = 0;
			do {
				current = result.get(index, true);
				index++;
			} while (current != null);
		}

		return result;
	}
}
