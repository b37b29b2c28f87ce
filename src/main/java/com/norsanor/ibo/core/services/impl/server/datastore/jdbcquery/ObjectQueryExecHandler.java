/*
 * Loads one persistent object by its primary key. The public execute entry points turn their
 * input, a live instance or an object id, into a map from key Mapping to key value. The core
 * execute then builds an IQL query whose filter compares each key field with its value, compiles
 * it to SQL-92 with a join fetch hint, runs it through the class's StatementProvider and hands the
 * first row to the ObjectBuilder. execute2 runs the same query but returns the open ResultSet. No
 * state is kept between calls beyond the builder and the checkCompleted flag.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.DatastoreOID;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.datastore.jdbc.StatementProvider;
import com.norsanor.ibo.core.services.datastore.jdbc.query.QueryAttributes;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingUtils;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ObjectBuilder;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultFieldSegment;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultSetUtilities;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.QueryCompilerFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCompilationUnit;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLContext;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFromPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLLiteral;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOperation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOrderByPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLWherePart;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.IQL2SQLCompiler;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLResultSet;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.state.InstanceManager;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jdo.JDOException;
import javax.jdo.spi.PersistenceCapable;

public class ObjectQueryExecHandler extends AbstractQueryExecHandler {
	private ObjectBuilder objectBuilder;
	/**
	 * Passed through to ObjectBuilder.getObject; taken from the builder unless given to the
	 * constructor.
	 */
	private boolean checkCompleted;

	
	public ObjectQueryExecHandler(JDBCServiceProvider provider, ObjectBuilder objectBuilder) {
		super(provider);
		this.objectBuilder = objectBuilder;
		this.checkCompleted = objectBuilder.isCheckCompleted();
	}

	public ObjectQueryExecHandler(JDBCServiceProvider provider, ObjectBuilder objectBuilder, boolean checkCompleted) {
		super(provider);
		this.objectBuilder = objectBuilder;
		this.checkCompleted = checkCompleted;
	}

	
    /**
     * No resources are held between calls.
     */
    public void close() {}

	/**
	 * Reloads an instance that already has an object id, reading its key values from its
	 * InstanceManager; a missing row becomes a runtime exception rather than null.
	 */
	public PersistenceCapable execute(PersistenceCapable pc, IQLSelectPart iqlSelectPart, IQLContext ctx) {
		// find object id
		Class pcc = ((Object)pc).getClass();
		IQLFromPart iqlFromPart = iqlSelectPart.getFactory().getFromPart(pcc);
		InstanceManager oss = provider.getStateService().getInstanceManager(pc.jdoGetObjectId());

        ClassMappingService cms = provider.getMappingService().getClassMapping(pcc);
        Map keyValues = getPrimaryKeyValues(oss, cms);
        
        PersistenceCapable result = execute(pcc, keyValues, iqlFromPart, iqlSelectPart, ctx);

		if (result == null){
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#2017]", 
					"cannot load fields for object " + ((Object)pc).getClass().getName() + "/" + pc.jdoGetObjectId(), pc);
		}
		
		return result;
	}
	
	/**
	 * Tries each candidate class the mapping gives for pcc, extracting the key values from oid
	 * with that class's mapping. A built object whose type is not assignable to the candidate is
	 * skipped and the next candidate is tried; null is returned when none yields one.
	 */
	public PersistenceCapable execute(Class pcc, Object oid, IQLSelectPart iqlSelectPart, IQLContext ctx) {
		// find all possible candidate classes
		Class[] candidateClasses = MappingUtils.getSafeCandidateClasses(provider.getMappingService().getClassMapping(pcc));

		for(int i = 0; i < candidateClasses.length; i++) {
			Class candidateClass = candidateClasses[i];

			IQLFromPart iqlFromPart = iqlSelectPart.getFactory().getFromPart(candidateClass);

			// distinguish if we use datastore oid or an old identity
			ClassMappingService cms = provider.getMappingService().getClassMapping(candidateClass);
			Map keyValues = getPrimaryKeyValues(oid, cms);
			
			PersistenceCapable result = execute(candidateClass, keyValues, iqlFromPart, iqlSelectPart, ctx);

			// check if result does fulfill the requirements to be returned with the given oid
			if (result != null && candidateClass.isAssignableFrom(result.getClass()))
				return result;
		}

		return null;
	}

	
	/**
	 * Returns null when the query finds no row, otherwise the object built from the first row;
	 * later rows are not read.
	 */
	public PersistenceCapable execute(Class pcc, Map primaryKeyValues, IQLFromPart iqlFromPart, IQLSelectPart iqlSelectPart, IQLContext ctx) {
		MappingService ms = provider.getMappingService();
		ResourceManager rm = provider.getResourceManager();

		IQLFactory iqlFactory = iqlSelectPart.getFactory();
		// build select
		IQLQuery q = new IQLQuery(iqlFactory, iqlFromPart, iqlSelectPart, new IQLWherePart(), new IQLOrderByPart(), ctx);

		IQLNavigation rootNavigation = iqlFromPart.getBaseNavigation();
        ClassMappingService cms = ms.getClassMapping(rootNavigation.getSuccessorClass());
		
		insertSelectWhereObjectIdSegment(primaryKeyValues, q, rootNavigation);
		
		// The configuration is cloned so that forcing the join fetch hint affects only this query
		// and not the shared query configuration.
		QueryConfiguration queryConfiguration = provider.getConfigurationService().getQueryConfiguration().getClone();
		queryConfiguration.setFetchHint(ConfigurationService.FETCHHINT_JOIN);// we want to fetch all columns!!!

		IQL2SQLCompiler iql2sql = (IQL2SQLCompiler)QueryCompilerFactory.getQueryCompiler("sql_92", provider.getNamingService());
		IQL2SQLCompiler.RawSQL rawSQL = (IQL2SQLCompiler.RawSQL)iql2sql.compile(q, queryConfiguration, null);

        IntermediateQuery iqlQuery = (IntermediateQuery)rawSQL.getLocalQuery();
        
        QueryAttributes atts = new QueryAttributes(iqlQuery);

		StatementProvider.SelectResult selectResult = null;
		try {
			ResourceManager.ConnectionResult con = provider.acquireConnection(cms);
			// Runs with the lock setting from createPessimisticLock and a forward-only cursor,
			// since rows are only read forward.
			selectResult = provider.getStatementProvider(cms).select(cms, con.getConnection(), rawSQL.getColumns(), rawSQL.getTables(), rawSQL.getFilterSegments(),
					rawSQL.getUserFilter(), rawSQL.getOrderParts(), createPessimisticLock(), ResultSet.TYPE_FORWARD_ONLY, atts);

			ResultSet rs = selectResult.getResultSet();
			
			if(!rs.next())
				return null;

			ResultFieldSegment[] rfsArray = new ResultFieldSegment[rawSQL.getColumns().size()];
			rawSQL.getColumns().toArray(rfsArray);

			ResultSetUtilities rsu = new ResultSetUtilities(rm, ms, iqlQuery.getSQLNavigationFactory());
			// Decodes the first object's rows into raw form; the object id derived from its first
			// entry becomes the identity of the built object.
			ResultSetUtilities.RRSReturn rrs = rsu.getRawResultSet(cms, rs, rfsArray, selectResult.getResultSetTranslation(), selectResult.getStatement());
			ResultSetUtilities.RawResultSet rawResultSet = rrs.getRawResultSet();
			Object oidFromRS = rsu.getObjectId(rawResultSet.get(0), cms, true);
			SQLResultSet resultSet = iqlQuery.createResultSet(objectBuilder, rrs.getRawResultSet());
			
			return objectBuilder.getObject(oidFromRS, rrs.getRawResultSet(), pcc, iqlQuery.getSQLNavigationFactory().getSelectKey(rootNavigation), resultSet, checkCompleted);
		} catch (SQLException e) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3002]", e, "unable to execute query for object");
		} finally {
		    // Runs on every exit, including the no-row return; any exception while closing,
		    // including one from a null selectResult when select threw, is swallowed so the
		    // original outcome stands.
		    try{selectResult.close();} catch(Exception e){}
		}
	}

	/**
	 * Builds and runs the same query as execute but returns the ResultSet still open, leaving
	 * reading and closing it to the caller.
	 */
	public ResultSet execute2(Map primaryKeyValues, IQLFromPart iqlFromPart, IQLSelectPart iqlSelectPart, IQLContext ctx) {
		MappingService ms = provider.getMappingService();

		IQLFactory iqlFactory = iqlSelectPart.getFactory();
		// build select
		IQLQuery q = new IQLQuery(iqlFactory, iqlFromPart, iqlSelectPart, new IQLWherePart(), new IQLOrderByPart(), ctx);

		IQLNavigation rootNavigation = iqlFromPart.getBaseNavigation();
        ClassMappingService cms = ms.getClassMapping(rootNavigation.getSuccessorClass());
		
		insertSelectWhereObjectIdSegment(primaryKeyValues, q, rootNavigation);
		
		QueryConfiguration queryConfiguration = provider.getConfigurationService().getQueryConfiguration().getClone();
		queryConfiguration.setFetchHint(ConfigurationService.FETCHHINT_JOIN);// we want to fetch all columns!!!

		IQL2SQLCompiler iql2sql = (IQL2SQLCompiler)QueryCompilerFactory.getQueryCompiler("sql_92", provider.getNamingService());
		IQL2SQLCompiler.RawSQL rawSQL = (IQL2SQLCompiler.RawSQL)iql2sql.compile(q, queryConfiguration, null);

        IntermediateQuery iqlQuery = (IntermediateQuery)rawSQL.getLocalQuery();
        
        QueryAttributes atts = new QueryAttributes(iqlQuery);

		StatementProvider.SelectResult selectResult = null;
		try {
			ResourceManager.ConnectionResult con = provider.acquireConnection(cms);
			selectResult = provider.getStatementProvider(cms).select(cms, con.getConnection(), rawSQL.getColumns(), rawSQL.getTables(), rawSQL.getFilterSegments(),
					rawSQL.getUserFilter(), rawSQL.getOrderParts(), createPessimisticLock(), ResultSet.TYPE_FORWARD_ONLY, atts);

			return selectResult.getResultSet();
		} catch (SQLException e) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3002]", e, "unable to execute query for object");
		}
	}
	
	
	/**
	 * Reads each primary key field from the instance's state by field number; the map is keyed by
	 * the field's Mapping.
	 */
	private Map getPrimaryKeyValues(InstanceManager oss, ClassMappingService cms) {
		Map values = new HashMap();
		Mapping[] pkMappings = cms.getMappingsForPrimaryKey();
		for(int i = 0; i < pkMappings.length; i++) {
			Mapping pkMapping = pkMappings[i];
			Object pkValue = oss.getField(pkMapping.getFieldNumber(), false);
			values.put(pkMapping, pkValue);
		}
	return values;
	}

	
	/**
	 * Builds the same kind of map, taking the values from an object id through getPrimaryKeyValue.
	 */
	private Map getPrimaryKeyValues(Object oid, ClassMappingService cms) {
		Map values = new HashMap();
		Mapping[] pkMappings = cms.getMappingsForPrimaryKey();
		for(int i = 0; i < pkMappings.length; i++) {
			Mapping pkMapping = pkMappings[i];
			Object pkValue = getPrimaryKeyValue(cms, oid, pkMapping.getFieldNumber());
			values.put(pkMapping, pkValue);
		}
		return values;
	}

	// object id type 2 is a datastore oid, 1 an application identity class
	private Object getPrimaryKeyValue(ClassMappingService cms, Object oid, int fieldNumber) {
		Object keyField;
		// A datastore id holds its key values by field number.
		if(cms.getObjectIdType() == 2) {
			keyField = ((DatastoreOID)oid).getKeyField(fieldNumber);
		} else if(cms.getObjectIdType() == 1) {
			// Application identity: the id class must expose a public field with the mapped
			// field's name, because Class.getField finds only public fields; any reflection
			// failure becomes a JDOException.
			Mapping mapping = cms.getMappingForFieldNumber(fieldNumber);
			String fieldName = mapping.getFieldName();
			try {
				Field field = oid.getClass().getField(fieldName);
				keyField = field.get(oid);
			} catch(Exception e) {
				throw new JDOException("Identity field not found: oid=" + oid);
			}
		} else 
			throw new JDOException("Identity type not supported: " + cms.getObjectIdType());
		return keyField;
	}
	
	/**
	 * Builds the filter key == value for every key, joined with &&, over the root navigation and
	 * installs it as the query's where part. Each new comparison is placed in front of the earlier
	 * tree: keys a then b give (b == vb) && (a == va). HashMap iteration order is unspecified, but
	 * the conjunction means the same in any order.
	 */
	private void insertSelectWhereObjectIdSegment(Map values, IQLQuery iql, IQLNavigation stack) {
		// where part
		IQLCompilationUnit filter = new IQLCompilationUnit();
		IQLOperation rootExp = null;
		Iterator it = values.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			Mapping pkMapping = (Mapping)entry.getKey();
			Object pkValue = entry.getValue();
			
			// build condition expression
			IQLLiteral value = new IQLLiteral(pkValue, IQLLiteral.TYPE_OBJECT);

			IQLNavigation nav = iql.getFactory().getNavigation(stack, pkMapping, false);
			// Turns the navigation to the key field into the IQL field node that the comparison
			// uses as its left operand.
			IQLNode field = QueryOptimizer.buildIQLFromStack(new HashMap(), null, iql, provider.getMappingService(), false, nav);

			IQLOperation localExp = new IQLOperation("==");
			localExp.addChild(field);
			localExp.addChild(value);
			
			if(rootExp == null)
				rootExp = localExp;
			else {
				IQLOperation oldRoot = rootExp;
				rootExp = new IQLOperation("&&");
				rootExp.addChild(localExp);
				rootExp.addChild(oldRoot);
			}
		}		
		filter.addChild(rootExp);
		
		iql.getWherePart().setFilter(filter);
	}
}
