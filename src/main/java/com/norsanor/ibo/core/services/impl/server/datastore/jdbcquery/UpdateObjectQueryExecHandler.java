/*
 * Runs a bulk UPDATE from a query's attribute map without loading objects. The query is compiled
 * to IQL, then to SQL-92 as a bulk query, and the first compiled table becomes the target. Each
 * mapped attribute becomes a field segment holding its datastore value, and the statement provider
 * issues the update. Depending on the query's cache operation, cached instances matching the same
 * filter are then patched, or all caches are cleared. Every return hands back an empty list.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionHelper;
import com.norsanor.exception.ExceptionManager;
import com.norsanor.exception.IBOException;
import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.Closeable;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.datastore.jdbc.query.UpdateObjectQuery;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.Query2IQLCompiler;
import com.norsanor.ibo.core.services.impl.server.query.QueryCompilerFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.memory.InMemoryQuery;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.IQL2SQLCompiler;
import com.norsanor.ibo.exception.IBOJDOFatalUserException;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;
import com.norsanor.ibo.state.InstanceCallbacksHelper;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOException;
import javax.jdo.spi.PersistenceCapable;
import javax.transaction.Transaction;

/**
 * JDOQL ExecutionHandler that executes return-less, updates for data in storage.
 * 
 */
public class UpdateObjectQueryExecHandler extends AbstractBulkQueryExecHandler {

	public UpdateObjectQueryExecHandler(JDBCServiceProvider provider) {
		super(provider);
	}

	public void close() {
	}


	/**
	 * Empty, closeable result list returned by every path. close does nothing, and the handler
	 * reference is only stored.
	 */
	static class DefaultList extends ArrayList implements Closeable {
		
		private static final long serialVersionUID = 6661202774340526555L;
		private final UpdateObjectQueryExecHandler outer;
		
		public DefaultList(UpdateObjectQueryExecHandler outer) {
			super();
			this.outer = outer;
		}
		public DefaultList(UpdateObjectQueryExecHandler outer, Collection c) {
			super(c);
			this.outer = outer;
		}
				
		public void close() {}			
	}

	public List execute(Object q) {		
		if ((q == null) || !(q instanceof UpdateObjectQuery))  {			
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3024]", ("expected=UpdateObjectQuery; provided=" + q));
		}
		query = (UpdateObjectQueryImpl)q;
		MappingService ms = provider.getMappingService();
		StateService ss = provider.getStateService();
		ConfigurationService cs = provider.getConfigurationService();
		CacheService cacheService = provider.getCacheService();


		Map updateAttributes = query.getUpdateAttributes();
		// A null or empty attribute map returns before any compilation or database access.
		if (updateAttributes==null)
			return new DefaultList(this);
		if (updateAttributes.isEmpty())
			return new DefaultList(this);
		
		Class pcc = query.getBaseClass();		
		ClassMappingService cms = ms.getClassMapping(pcc);				
		
		// Aliasing is switched off on the query's own configuration before both compilers run, and
		// it stays off afterwards.
		query.getQueryConfiguration().setAliasing(false);

		Query2IQLCompiler query2iql = (Query2IQLCompiler)QueryCompilerFactory.getQueryCompiler("jdoql_1_0_simple", provider.getNamingService());
		IQLQuery iqlQuery;
		try {
			iqlQuery = query2iql.compile(query, null);
		} catch (JDOException jdoEx) {
			// map an unsupported operation (code 26) to IBO#1041
			Throwable t = jdoEx.getCause();
			// For a fatal user exception with any code other than 26, the cause itself is rethrown
			// rather than the wrapping JDOException.
			if (t instanceof IBOJDOFatalUserException) {
				IBOJDOFatalUserException ex = (IBOJDOFatalUserException)t;
				if (ExceptionHelper.getExceptionCode(ex) == 26) {
					throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#1041]", ex, null);
				} else {
					throw ex;
				}
			} else {
				throw jdoEx;
			}
		}
		IQL2SQLCompiler iql2sql = (IQL2SQLCompiler)QueryCompilerFactory.getQueryCompiler("sql_92", provider.getNamingService());
		iql2sql.isBulkQuery(true);		
		IQL2SQLCompiler.RawSQL rawSQL = (IQL2SQLCompiler.RawSQL)iql2sql.compile(iqlQuery, query.getQueryConfiguration(), query.getQueryParameters());	
		IntermediateQuery local = (IntermediateQuery)rawSQL.getLocalQuery();

		super.checkExecutionRequirements(local, ms, rawSQL.getTables());

		// The compiled query must name at least one table, since the first one is the update
		// target.
		String target = (String)rawSQL.getTables().get(0);
		List fields=null;		
		Map map=null;

		try {
		fields= new ArrayList();
		map = query.getUpdateAttributes();
		if (map!=null) {
			Iterator iter = map.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				String key = (String)entry.getKey();
				Object value =entry.getValue();
				// Attributes with no mapping in the base class are skipped. Mappings other than
				// JDBC field mappings fail with IBO#1041. Values are converted to datastore form
				// before becoming a segment with table, column and SQL type.
				Mapping am = cms.getMappingForAttribute(key);
				if (am!=null) {
					if (!(am instanceof JDBCFieldMapping))
						throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#1041]", "only attribute mappings are supported in bulk update "+am);

					JDBCFieldMapping aam = (JDBCFieldMapping)am;
					value = aam.convertToDataStore(value);

					if (aam!=null)
						fields.add(new FieldSegment(aam, aam.getTableName(), aam.getTableFieldName(), value, aam.getTableSQLType()));
				}
			}
		}
		} catch (RuntimeException rtEx ) {
			
			// map an unsupported operation (code 26) to IBO#1041
			if (rtEx instanceof IBOJDOFatalUserException) {
				IBOJDOFatalUserException ex = (IBOJDOFatalUserException)rtEx;
				if (ExceptionHelper.getExceptionCode(ex) == 26) {
					throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#1041]", ex, null);
				} else {
					throw ex;
				}
			} else {
				//everything else just pass through
				throw rtEx;
			}
		}
		// Parameters are bound and their conversions checked before any transaction is begun, so
		// failures here need no rollback.
		initFilterParameter(local, iqlQuery);
		checkParameterValueConversions(local);

		List whereSegments = rawSQL.getFilterSegments();
		int updateCount = -2;
		
		ResourceManager.ConnectionResult con = null;
		Transaction tx = null;
		try {
			TransactionService ts = provider.getTransactionService();
			// A local transaction is begun only when none is active and nontransactional writes
			// are allowed; otherwise IBO#2006 is raised. Because that check sits inside the try,
			// it reaches the caller wrapped as IBO#3025.
			boolean isInactiveTransaction = !ts.isActiveTransaction();
			if (isInactiveTransaction) {
				if (!cs.getNontransactionalWrite()) {
					throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#2006]", null);
				}

				tx = ts.beginTransaction();
			}
			
			con = provider.acquireConnection(cms);
			provider.getStatementProvider(cms).update(cms, 
					con.getConnection(), 
					target,
					fields,
					whereSegments,
					rawSQL.getUserFilter(),
					updateCount);

			int cacheOperation = query.getCacheOperation();
			switch (cacheOperation) {
			case UpdateObjectQuery.CACHE_UPDATE_OBJECTS:
				{
					// we must fetch the objects in question and update their caches as well if found
					Collection coll = JDOUtilities.filterByBaseClass(cacheService.getAllFromShared(), query.getBaseClass(), query.isIncludeSubclasses());
					// Candidates from the shared and local caches are limited to the base class,
					// plus subclasses if requested. They are then matched in memory against the
					// same IQL filter as the UPDATE.
					Collection coll2 = JDOUtilities.filterByBaseClass(cacheService.getAll(), query.getBaseClass(), query.isIncludeSubclasses());
					coll.addAll(coll2);
					
					// filter through the query
					InMemoryQuery imq = new InMemoryQuery(InMemoryQuery.DENY_ALL);
					Object o = imq.execute(coll, iqlQuery); 
					
					//set field values of the returned objects
					if (o!=null && o instanceof List) {
						Iterator iter = ((List)o).iterator();
						while (iter.hasNext()) {
							PersistenceCapable elem= (PersistenceCapable)iter.next();														
							
							if(map!=null) {
								ClassMappingService objCMS = ms.getClassMapping(elem);
								Iterator keyIter = map.entrySet().iterator();
								while (keyIter.hasNext()) {								
									Map.Entry entry = (Map.Entry)keyIter.next();
									
									String key = (String)entry.getKey();
									Object value =entry.getValue();
									Mapping am = objCMS.getMappingForAttribute(key);
									InstanceManager oss = ss.getInstanceManager(elem.jdoGetObjectId());

									// this is just to update a possible transient attribute
									Field f;
									// Any failure of the reflective field write, such as a missing
									// field, is ignored. The managed field is set only when the
									// attribute has a mapping in the instance's own class.
									try {
										f=JDOUtilities.findField(elem.getClass(), key);
										f.set(elem, value);
									} catch (Exception ignored) {}
									if (am != null)
										oss.setField(am.getFieldNumber(), value, false);
									// Marking the instance persistent-clean, re-caching it and
									// calling its PostLoad callback happen once per attribute,
									// since they sit inside the attribute loop.
									oss.setState(State.PERSISTENT_CLEAN);
									
									//update cache
									cacheService.put(elem, 0);

									// ensure the PostLoad callback runs for the updated instance
									InstanceCallbacksHelper.jdoPostLoad(elem);
								}
							}
							cacheService.clearAllCaches();
						}
					}
				}
				break;
			case UpdateObjectQuery.CACHE_EVICT_ALL:
				cacheService.clearAllCaches();
				break;
			default:
				break;
			}

			if (isInactiveTransaction) {
				if (tx != null) {
					tx.commit();
				} else {
					throw new IBOException("Transaction is not active.");
				}
			}
		} catch (Exception e) {
			// tx is set only when this method began the transaction, so a caller's transaction is
			// never rolled back here. Rollback errors are ignored.
			if (tx != null) {
				try {
					tx.rollback();
				} catch (Exception ignored) {}
			}
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3025]", e, null);
		} finally {
			// Released on success and failure alike, but only if a connection was acquired.
			if (con != null) {
				provider.releaseConnection(con);
			}
		}
		return new DefaultList(this);
	}	
	
	private UpdateObjectQueryImpl query;

}
