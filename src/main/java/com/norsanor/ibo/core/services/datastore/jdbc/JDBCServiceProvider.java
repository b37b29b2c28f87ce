package com.norsanor.ibo.core.services.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.exception.IBOException;
import com.norsanor.ibo.D;
import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.LockService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.datastore.DataStoreServiceProvider;
import com.norsanor.ibo.core.services.datastore.ServiceProviderAction;
import com.norsanor.ibo.core.services.datastore.jdbc.write.DeleteAction;
import com.norsanor.ibo.core.services.datastore.jdbc.write.InsertAction;
import com.norsanor.ibo.core.services.datastore.jdbc.write.JDBCWriteAction;
import com.norsanor.ibo.core.services.datastore.jdbc.write.UpdateAction;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.BatchPoolExecutor;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.CachedStatement;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.DirectExecutor;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingFactory;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingPartDatabase;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingUtils;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ObjectBuilder;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.SQLExecutor;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.SQLStatementProvider;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.StatementCache;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.AbstractQuery;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.DeleteObjectQueryExecHandler;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.DirectSQLQueryExecHandler;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.JDOQLInMemoryQueryExecHandler;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.JDOQLQueryExecHandler;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.ObjectQueryExecHandler;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.ResultSetQueryExecHandler;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.SQLQueryExecHandler;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.UpdateObjectQueryExecHandler;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcrefint.StatementSorter;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLContext;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPart;
import com.norsanor.ibo.exception.IBOJDOFatalUserException;
import com.norsanor.ibo.jdbc.database.DatabaseInfo;
import com.norsanor.ibo.jdbc.database.ResultSetInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.DatastoreMapping;
import com.norsanor.ibo.mapping.HiddenField;
import com.norsanor.ibo.mapping.LockDescriptor;
import com.norsanor.ibo.mapping.LockProvider;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ReferenceMapping;
import com.norsanor.ibo.mapping.fetchplan.FetchGroupService;
import com.norsanor.ibo.mapping.impl.AbstractReferenceMapping;
import com.norsanor.ibo.mapping.impl.AbstractValueMapping;
import com.norsanor.ibo.mapping.jdbc.InheritanceClassProvider;
import com.norsanor.ibo.mapping.jdbc.InheritanceDescriptor;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.ManyToManyMapping;
import com.norsanor.ibo.mapping.jdbc.impl.OneToManyMapping;
import com.norsanor.ibo.mapping.jdbc.impl.OneToOneMapping;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.StateService;

import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import javax.jdo.JDODataStoreException;
import javax.jdo.spi.PersistenceCapable;

/**
 * <p>
 * <em>Documentation</em> 
 * <code>JDBCServiceProvider</code> is the JDBC based <code>DataStoreServiceProvider</code>.
 * </p>
 */
public class JDBCServiceProvider implements DataStoreServiceProvider {
	
	/**
	 * Implementation specific identifier.  If specified within the extended properties of the ClassMappingService (<code>cms</code>), then
	 * the <code>StatementProvider</code> associated with the <code>Class</code> associated to this property key if first initialized and used
	 * to provide database <code>Statement</code>s and <code>Connection</code>s.
	 */
	public static final String DSP_STATEMENT_PROVIDER = "DSP_STATEMENT_PROVIDER"; 
	
	/**
	 * Describes the mapping between a datastore write action and what particular class should be utilized in order to perform the desired action.
	 */
	public static Map DATASTOREWRITEACTIONCLASSES = new HashMap();
	
	private CacheService cacheService;
	
	private StatementProvider defaultStmtProvider;
	
	private boolean isNonTransactionalTransactionRunning = false;
	
	private LockService lockSvc;
	
	private ConfigurationService m_configService = null;
	
	private MappingService ms = null;
	
	private FetchGroupService fetchGroupService = null;
	
	private NamingService ns = null;	
	
	private ResourceManager rm = null;
	
	private StateService ss = null;
	
	private StatementCache stmtCache;
	
	private TransactionService ts = null;
	private SQLExecutor directExecutor;
	private SQLExecutor batchExecutor;
	
	static {
		// Maps the write-order ids to action classes.
		DATASTOREWRITEACTIONCLASSES.put("insert", InsertAction.class);
		DATASTOREWRITEACTIONCLASSES.put("update", UpdateAction.class);
		DATASTOREWRITEACTIONCLASSES.put("delete", DeleteAction.class);
	}
	
	/**
	 * Provides a Connection to a JDBC resource.  If we are running a transaction block at the time this function is invoked
	 * then we provide a transactional connection.  If we are *NOT* running within a transaction block, then we must provide
	 * a non-transactional connection.
	 *
	 * @param cms The class mapping service from which we can determine the datasource to utilize.
	 * @return A JDBC connection result.
	 */
	public ResourceManager.ConnectionResult acquireConnection(ClassMappingService cms) {
		// This flag belongs to the provider instance and is overwritten on every acquire.
		// releaseConnection reads it, so each release follows the most recent acquire, not the
		// state under which the released connection was obtained. Acquire and release must
		// therefore pair up with no other acquire in between.
		isNonTransactionalTransactionRunning = !ts.isRunningTransaction();
		// Outside a transaction block a non-transactional resource is used; releaseConnection
		// commits it.
		if(isNonTransactionalTransactionRunning) {
			return rm.getNTXJDBCResource(cms.getDataSourceName(), ts, ns.getXid());
		} else {
			return rm.getJDBCResource(cms.getDataSourceName(), true, ts, ns.getXid());
		}
	}
	
	/**
	 * A new transaction.
	 */
	public void begin() {
		if(D.debugIBO_DATASTORE_JDBC) {
			D.debug("IBO.DATASTORE.JDBC", this + ".begin");
		}
		// Each transaction starts with an empty statement cache. All action methods and commit
		// write into it, so they rely on begin() having been called first. rollback() leaves the
		// cache untouched until the next begin() replaces it.
		stmtCache = new StatementCache();
	}

	public SQLExecutor getBatchExecutor() {
		return batchExecutor;
	}

	public SQLExecutor getDirectExecutor() {
		return directExecutor;
	}
	
	public SQLExecutor getExecutor(boolean useBatch) {
		if(useBatch) {
			return batchExecutor;
		} else {
			return directExecutor;
		}
	}
	
	public void commit() {
		// Must run before the write actions. Otherwise updates on rows that are being inserted or
		// deleted would be executed as separate statements.
		commitStageUnusedStatementDetection();
		StatementSorter statementSorter = m_configService.getStatementSorter();
		List writeOrder = m_configService.getDatastoreWriteOrder();
		Map datasourceCache = new HashMap();
		Map statementProviderCache = new HashMap();
		
		try {
			// Each id in the configured write order must be a key of DATASTOREWRITEACTIONCLASSES
			// ("insert", "update", "delete"). The order of this list is the order in which the
			// kinds of statement reach the database.
			Iterator it = writeOrder.iterator();
			while(it.hasNext()) {
				String writeActionId = (String)it.next();
				Class writeActionClass = (Class)DATASTOREWRITEACTIONCLASSES.get(writeActionId);
		
				// A fresh action instance is created for each id on every commit, so no state
				// carries over between commits through the action object.
				JDBCWriteAction datastoreWriteAction = (JDBCWriteAction)JDOUtilities.newInstance(writeActionClass);
				datastoreWriteAction.init(this);
				// All actions of this commit share both caches, so each statement provider and
				// data source is obtained once. The providers are committed afterwards, and the
				// connections are released in finally.
				datastoreWriteAction.execute(stmtCache, statementSorter, statementProviderCache, datasourceCache, m_configService.isTXStatementPreorder());
			}

			Iterator itCP = statementProviderCache.values().iterator();
			while(itCP.hasNext()) {
				StatementProvider sp = (StatementProvider)itCP.next();
				// The first provider commit that fails ends the loop, and the providers after it
				// are not committed. All cached connections are still released.
				try {
					sp.commit();
				} catch(java.sql.SQLException e) {
					throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#1033]", e, "unexpected problem while committing the statement provider");
				}
			}
		} finally {
			Iterator conIt = datasourceCache.values().iterator();
			while(conIt.hasNext()) {
				ResourceManager.ConnectionResult con = (ResourceManager.ConnectionResult)conIt.next();
				releaseConnection(con);
			}
		}
	}

	/**
	 * Merges pending update statements into the matching insert statements and drops
	 * update statements whose row is deleted anyway.
	 */
	private void commitStageUnusedStatementDetection() {
		// mate insert and update statements
		CachedStatement[] stmtUpdate = stmtCache.getUpdateStatements();
		for(int i=0;i<stmtUpdate.length;i++) {
			DatabaseInfo dbInfo = rm.lookupDatabaseInfo(stmtUpdate[i].getMappingService().getDataSourceName());
			boolean acceptLOBFields = dbInfo.getResultSetInfo().insertAcceptLOBFields();
			CachedStatement stmtInsert = stmtCache.findInsertStatement(stmtUpdate[i].getPersistenceCapable(), stmtUpdate[i].getTable());
			if(stmtInsert==null) continue;
			
			// The update is kept here because it carries LOB values the insert may not contain.
			// The insert's CLOB and BLOB columns are set to null, and the update writes the real
			// values later. In every other case the update's fields are folded into the insert and
			// the separate update is dropped, so a new row is written with a single statement.
			if(stmtUpdate[i].containsLOBFields() && acceptLOBFields==false) {
				Iterator fieldIter = stmtInsert.getFields().iterator();
				while(fieldIter.hasNext()) {
					FieldSegment fs = (FieldSegment)fieldIter.next();
					if(fs.getSQLType()!=java.sql.Types.CLOB && fs.getSQLType()!=java.sql.Types.BLOB) continue;
					fs.setValue(null);
				}
			} else {
				stmtInsert.addFields(stmtUpdate[i].getFieldMap());
				
				stmtCache.removeUpdateStatement(stmtUpdate[i].getPersistenceCapable(), stmtUpdate[i].getTable());
			}
		}
		
		// mate update and delete statements
		stmtUpdate = stmtCache.getUpdateStatements();
		for(int i=0;i<stmtUpdate.length;i++) {
			CachedStatement stmtDelete = stmtCache.findDeleteStatement(stmtUpdate[i].getPersistenceCapable(), stmtUpdate[i].getTable());
			if(stmtDelete==null) continue;
			
			stmtCache.removeUpdateStatement(stmtUpdate[i].getPersistenceCapable(), stmtUpdate[i].getTable());
		}
	}

	/**
	 * Adds update statements that set the foreign key field <code>dstField</code> to null in the
	 * tables of the candidate classes where it references <code>pc</code>.
	 */
	private void clearForeignKeys(PersistenceCapable pc, ClassMappingService cms, String srcField, Class[] candidateClasses, String dstField, int sqlType, Map statements, MappingService ms) {
		// For each candidate class, one update statement per table is kept in statements, so
		// several references into the same table add their filters and null fields to one
		// statement. The statement matches rows by its filters rather than by primary key: it sets
		// dstField to null where dstField equals pc's value of the field mapped to srcField.
		for(int n=0;n<candidateClasses.length;n++) {
			DatastoreMapping primaryKeyMapping = cms.getMappingForDatabaseField(srcField);
			Object key = ss.getInstanceManager(pc.jdoGetObjectId()).getField(primaryKeyMapping.getFieldNumber(), false);
			
			String tableName = ms.getClassMapping(candidateClasses[n]).getDefaultTable();
			CachedStatement ust = (CachedStatement)statements.get(tableName);
			if(ust==null) {
				ust = new CachedStatement(ms.getClassMapping(candidateClasses[n]), pc, tableName);
				ust.setUpdateCount(-2);
				ust.setUsePrimaryKey(false);
				
				statements.put(tableName, ust);
				stmtCache.addUniqueUpdateStatement(ust);
			}
			FilterSegment fis = new MiscFilterSegment(null, dstField, " = ", key, sqlType);
			ust.addFilter(fis);
			
			FieldSegment fs = new FieldSegment(null, tableName, dstField, null, sqlType);
			ust.addField(fs);
		}
	}
	
	/**
	 * Clears the references to <code>pc</code> held by the mappings of all registered classes.
	 * 
	 * @param pc
	 * @param cms 
	 */
	private void clearForeignKeysForPC(PersistenceCapable pc, ClassMappingService cms) {
		// first search for and apply the pc hierarchy to the candidate classes
		Class[] classes = ms.getRegisteredClasses();
		for(int k=0;k<classes.length;k++) {
			ClassMappingService candidateCMS = ms.getClassMapping(classes[k]);
			Mapping[] mappings = candidateCMS.getMappings(false);

			for(int l=0;l<mappings.length;l++) {
				// A new map for each mapping, so statements are shared only among the references
				// of a single mapping.
				Map statements = new HashMap();
				Mapping am = mappings[l];
				// For non-inverse one-to-one mappings whose field type can hold pc, the
				// candidate's from-field column that refers to pc's to-field is set to null.
				// Inverse one-to-many mappings are left untouched.
				if(am instanceof OneToOneMapping && !((OneToOneMapping)am).isInverseRelation()) {
					OneToOneMapping otoMapping = (OneToOneMapping)am;
					if(otoMapping.getClassFieldType().isAssignableFrom(pc.getClass()) == false) continue;
					OneToOneMapping.OneToOneReference[] references = otoMapping.getReferences();
					Class[] candidateClasses = MappingUtils.getSafeCandidateClasses(candidateCMS);
					for(int m=0;m<references.length;m++) {
						clearForeignKeys(pc, cms, references[m].getToField(), candidateClasses, references[m].getFromField(), references[m].getSQLType(), statements, ms);
					}
				} else
					if(am instanceof OneToManyMapping && ((OneToManyMapping)am).isInverseRelation()) {
					// do nothing
				} else {
					// For many-to-many mappings whose element type can hold pc, one delete per
					// candidate class removes the lookup-table rows whose source fields equal pc's
					// key values.
					if(am instanceof ManyToManyMapping) {
						ManyToManyMapping mtmMapping = (ManyToManyMapping)am;
						if(mtmMapping.getElementType().isAssignableFrom(pc.getClass()) == false) continue;
						Class[] candidateClasses = MappingUtils.getSafeCandidateClasses(candidateCMS);
						for(int m=0;m<candidateClasses.length;m++) {
							ManyToManyMapping.ManyToManyReference ref = ((ManyToManyMapping)ms.getClassMapping(candidateClasses[m]).getMappingForFieldNumber(mtmMapping.getFieldNumber())).getReference();
							
							String looTable = ref.getLookupTable();
							CachedStatement ust = new CachedStatement(cms, pc, looTable);
							
							ManyToManyMapping.FieldReference[] fieldRef = ref.getDestinationFieldReferences();
							for(int i=0;i<fieldRef.length;i++) {
								DatastoreMapping primaryKeyMapping = cms.getMappingForDatabaseField(fieldRef[i].getDestinationField());
								Object key = ss.getInstanceManager(pc.jdoGetObjectId()).getField(primaryKeyMapping.getFieldNumber(), false);
								
								FilterSegment fis = new MiscFilterSegment(mtmMapping, fieldRef[i].getSourceField(), " = ", key, fieldRef[i].getSQLType());
								ust.addFilter(fis);
							}
							ust.setUpdateCount(-2);
							ust.setUsePrimaryKey(false);
							
							stmtCache.addUniqueDeleteStatement(ust);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Clears the foreign keys referencing <code>pc</code> through the given reference mapping.
	 * 
	 * @param pc
	 * @param cms 
	 */
	private void clearForeignKeysForMapping(PersistenceCapable pc, ClassMappingService cms, ReferenceMapping arm) {
		Map statements = new HashMap();
		
		// Handles only non-inverse one-to-many and inverse one-to-one mappings. In the referencing
		// tables the to-field is set to null where it equals pc's from-field value. Other
		// reference mappings add nothing.
		if(arm instanceof OneToManyMapping && !((OneToManyMapping)arm).isInverseRelation()) {
			OneToManyMapping otmMapping = (OneToManyMapping)arm;
			OneToManyMapping.OneToManyReference[] references = otmMapping.getReferences();
			Class[] candidateClasses = MappingUtils.getSafeCandidateClasses(ms.getClassMapping(otmMapping.getElementType()));
			for(int m=0;m<references.length;m++) {
				clearForeignKeys(pc, cms, references[m].getFromField(), candidateClasses, references[m].getToField(), references[m].getSQLType(), statements, ms);
			}
		} else if(arm instanceof OneToOneMapping && ((OneToOneMapping)arm).isInverseRelation()) {
			OneToOneMapping otoMapping = (OneToOneMapping)arm;
			OneToOneMapping.OneToOneReference[] references = otoMapping.getReferences();
			Class[] candidateClasses = MappingUtils.getSafeCandidateClasses(ms.getClassMapping(otoMapping.getClassFieldType()));
			for(int m=0;m<references.length;m++) {
				clearForeignKeys(pc, cms, references[m].getFromField(), candidateClasses, references[m].getToField(), references[m].getSQLType(), statements, ms);
			}
		}
	}
	
	/**
	 * <p>
	 * <em>Documentation</em> <code>deleteObjectAction()</code> - deletes the persistent store for the specified persistent object.  The object may be in any state except
	 * that the object must be able to access its private estate.  This function does *not* modify the state of the given persistent object.
	 * </p>
	 * 
	 * @param spAction </code>ServiceProviderAction</code> that contains the target object. In this case <code>spAction.getObject()</code> is the object of interest.
	 */
	public void deleteObjectAction(ServiceProviderAction spAction) {
		PersistenceCapable pc = spAction.getObject();
		Class pcc = pc.getClass();
		ClassMappingService cms = ms.getClassMapping(pcc);
		// Only when configured: references to pc held by all registered classes are cleared before
		// pc's own delete statements are built.
		if(m_configService.getClearForeignKeysOnDelete()) {
			clearForeignKeysForPC(pc, cms);
		}
		
		Stack classStack = getClassStack(pcc);
		// getClassStack pushes the actual class first, so after the reverse the actual class is
		// popped first and its superclasses follow. Delete statements are thus requested from the
		// most derived table towards the base, the opposite of insertObjectAction.
		Collections.reverse(classStack);
		
		InstanceManager oss = ss.getInstanceManager(pc.jdoGetObjectId());
		while(classStack.isEmpty()==false) {
			ClassMappingService currentMS = (ClassMappingService)classStack.pop();
			boolean isActualClass = currentMS.getPersistenceCapableClass().equals(pc.getClass());
		
			if(D.debugIBO_DATASTORE_JDBC) D.debug("IBO.DATASTORE.JDBC", this+".deleteObjectAction() class="+currentMS.getPersistenceCapableClass());

			Mapping[] maps = currentMS.getMappings(true);
			int length = maps.length;
			for(int i=0;i<length;++i) {
				Mapping cmap = maps[i];
				// Only the actual class contributes field mappings. For superclasses on the stack,
				// only their default-table delete statement is requested below.
				if(isActualClass==false) {
					continue;
				}
				if(cmap.isPrimaryKey()) {
					continue;
				}
				if(cmap.isReadOnly()) {
					continue;
				}
				if(cmap.isTransactional()) {
					continue;
				}
				if(cmap instanceof AbstractValueMapping) {
					int fieldNumber = cmap.getFieldNumber();
					if(oss.isLoaded(fieldNumber) == false) {
						continue;
					}
					// Pushes the field's current value to its state manager before onDelete runs.
					if(fieldNumber > -1) {
						pc.jdoProvideField(fieldNumber);
					}
					if(D.debugIBO_DATASTORE_JDBC) D.debug("IBO.DATASTORE.JDBC", this+".deleteObjectAction() use_mapping="+cmap);
				} else if(cmap instanceof AbstractReferenceMapping) {
					// Same switch as above; this clears the references reachable through pc's own
					// reference mappings.
					if(m_configService.getClearForeignKeysOnDelete()) clearForeignKeysForMapping(pc, cms, (ReferenceMapping)cmap);
				}
				MappingPartDatabase pd = MappingFactory.getInstance().getMappingPartDatabase(cmap);
				pd.onDelete(ms, ss ,stmtCache, pc, cmap);
			}
			// Called for its effect on the statement cache; the returned statement is not needed
			// here.
			stmtCache.getDeleteStatement(currentMS, pc, currentMS.getDefaultTable());
		}
		LockDescriptor ld = cms.getLockDescriptor();
		// The where segment must come first. It reads the old value of the hidden LOCK field,
		// which insertLockFieldSegment_onDelete then overwrites with the next value.
		if(ld != null) {
			Object oldLockValue = insertDeleteLockWhereSegment(cms, oss, pc);
			insertLockFieldSegment_onDelete(cms, oss, pc, oldLockValue);
		}
	}

	/**
 	 * Try and prevent people from updating a primary key using <code>OneToOneMapping</code> or <code>OneToManyMapping</code>.
	 */
	private void doUpdatePkCheck(PersistenceCapable pc, Mapping am) {
		// Checks only non-inverse one-to-one and inverse one-to-many mappings. Any other mapping,
		// a null argument or a null reference array returns without checking.
		if(pc==null) return;
		if(am==null) return;
		
		if(am instanceof OneToOneMapping) {
			OneToOneMapping oto = (OneToOneMapping)am;
			if(oto.isInverseRelation()) return;
			OneToOneMapping.OneToOneReference[] refs = oto.getReferences();
			if(refs==null) return;
			for(int i=0;i<refs.length;i++) {
				// If the lookup throws IBOJDOFatalUserException, that reference is skipped.
				// IBO#0030 is raised only when the from-field maps to a primary key of pc's class.
				try {
					Mapping fromMapping = (Mapping)ms.getClassMapping(pc).getMappingForDatabaseField(refs[i].getFromTable(), refs[i].getFromField()); 
					if(fromMapping!=null) {
						if(fromMapping.isPrimaryKey()==true) {
							throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#0030]", "mapping: "+am.toString()); 
						}
					}
				} catch(IBOJDOFatalUserException e) {}
			}
			
		} else {
			if(am instanceof OneToManyMapping) {
				OneToManyMapping otm = (OneToManyMapping)am;
				if(otm.isInverseRelation()==false) return;
				OneToManyMapping.OneToManyReference[] refs = otm.getReferences();
				if(refs==null) return;
				for(int i=0;i<refs.length;i++) {
					try {
						Mapping fromMapping = (Mapping)ms.getClassMapping(pc).getMappingForDatabaseField(refs[i].getFromTable(), refs[i].getFromField()); 
						if(fromMapping!=null) {
							if(fromMapping.isPrimaryKey()==true) {
								throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#0030]", "mapping: "+am.toString());
							}
						}
					} catch(IBOJDOFatalUserException e) {}
				}
			}
		}
	}
	
	/**
	 * Obtain an instance of an JDBC specific <code>FinderResult</code> which wraps a <code>PersistenceCapable</code> object retrieved from the datastore.
	 * 
	 *
	 * @param pcc The desired class.
	 * @param oid  The <code>Object</code> id of the desired data entity.
	 * @param iqlSelectPart used containing what type of fields to load of object
	 * @return A <code>FinderResult</code> wrapping the loaded object.
	 */
	public FinderResult findById(Class pcc, Object oid, IQLSelectPart iqlSelectPart) {
		PersistenceCapable pc = null;
		ResourceManager.ConnectionResult con = null;
		ObjectBuilder objectBuilder = null;
		// Any failure is wrapped as IBO#3003. The builder is closed and the connection released in
		// every case.
		try {
			ClassMappingService cms = ms.getClassMapping(pcc);
			con = acquireConnection(cms);
			objectBuilder = new ObjectBuilder(this, m_configService.getQueryConfiguration(), true);
			ObjectQueryExecHandler objectQuery = new ObjectQueryExecHandler(this, objectBuilder, true);
			
			IQLContext ctx = new IQLContext(m_configService.getQueryConfiguration());
			pc = objectQuery.execute(pcc, oid, iqlSelectPart, ctx);
		} catch(Exception e) {
			throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#3003]", e, null);
		} finally {
			if(objectBuilder!=null) {
				objectBuilder.close();
			}
			releaseConnection(con);
		}
		return new FinderResultImpl(pc);
	}
	
	/**
	 * <p>
	 * <em>Documentation</em> <code>findByQuery()</code> - finds objects in the store.
	 * </p>
	 * 
	 * @param language A implementation specific query language identifier.
	 * @param query The query to execute.
	 * @return The query result.  Typically a <code>Collection</code>.
	 */
	public Object findByQuery(String language, Object query) {
		Object o;
		// A JDOQL AbstractQuery flagged use-cache-only runs in memory; every other JDOQL query
		// goes to the datastore. An unknown language id throws IBO#3010.
		if(language.equals("javax.jdo.query.JDOQL")) {
			
			boolean useInMemory = false; 
			if(query!=null && (query instanceof AbstractQuery)) {
				AbstractQuery aq = (AbstractQuery)query;
				useInMemory = aq.isUseCacheOnly();
			}
			
			if(useInMemory) {
				JDOQLInMemoryQueryExecHandler execHandler = new JDOQLInMemoryQueryExecHandler(this);
				o = execHandler.execute(query);
			} else {
				JDOQLQueryExecHandler execHandler = new JDOQLQueryExecHandler(this);
				o = execHandler.execute(query);
			}
		} else if(language.equals("com.norsanor.ibo.query.SQL")) {
			SQLQueryExecHandler execHandler = new SQLQueryExecHandler(this);
			o = execHandler.execute(query);
		} else if(language.equals("com.norsanor.ibo.query.RESULT_SET")) {
			ResultSetQueryExecHandler execHandler = new ResultSetQueryExecHandler(this);
			o = execHandler.execute(query);
		} else if(language.equals("com.norsanor.ibo.query.DELETE_OBJECT")) {
			DeleteObjectQueryExecHandler execHandler = new DeleteObjectQueryExecHandler(this);
			o = execHandler.execute(query);
		} else if(language.equals("com.norsanor.ibo.query.UPDATE_OBJECT")) {
			UpdateObjectQueryExecHandler execHandler = new UpdateObjectQueryExecHandler(this);
			o = execHandler.execute(query);
		} else if(language.equals("com.norsanor.ibo.query.DIRECT_SQL")) {
			DirectSQLQueryExecHandler execHandler = new DirectSQLQueryExecHandler(this);
			o = execHandler.execute(query);
		} else {
			throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#3010]", "language="+language+"; query="+query);
		}
		return o;
	}
	
	public CacheService getCacheService() {
		return this.cacheService;
	}
	
	/**
	 * Walks from pcc up through its superclasses and stops after pushing the first class whose
	 * mapping inherits fields, or at the root. Example: for C extends B extends A where only B
	 * inherits fields, the stack is [C, B]; if C itself inherits fields, only C is pushed. The
	 * actual class is always at the bottom.
	 */
	private Stack getClassStack(Class pcc) {
		Stack st = new Stack();
		Class currentClass = pcc;
		ClassMappingService currentCMS;
		do {
			currentCMS = ms.getClassMapping(currentClass);		
			st.push(currentCMS);
			currentClass = currentCMS.getPersistenceCapableSuperClass();
		} while(currentClass != null && !currentCMS.isInheritFields());
		return st;
	}
	
	public ConfigurationService getConfigurationService() {
		return this.m_configService;
	}
	
	public LockService getLockService() {
		return this.lockSvc;
	}
	
	public MappingService getMappingService() {
		return this.ms;
	}
	
	public FetchGroupService getFetchGroupService() {
		return fetchGroupService;
	}
	
	public NamingService getNamingService() {
		return this.ns;
	}
	
	public ResourceManager getResourceManager() {
		return this.rm;
	}
	
	/**
	 * When provider properties are set, every call creates and initialises a new StatementProvider
	 * from the class stored under DSP_STATEMENT_PROVIDER. Without properties, the shared default
	 * is returned.
	 */
	public StatementProvider getStatementProvider(ClassMappingService cms) {
		Properties p = cms.getDataStoreServiceProviderProperties();
		if(p!=null) {
			Class c = (Class)p.get(DSP_STATEMENT_PROVIDER);
			return internalGet0(c, ns);
		} else {
			return defaultStmtProvider;
		}
	}
	
	public StateService getStateService() {
		return this.ss;
	}
	
	public TransactionService getTransactionService() {
		return this.ts;
	}
	
	/**
	 * <p>
	 * <em>Documentation</em> <code>init()</code> - initializes this service provider with the given <code>NamingService ns</code>.
	 * Note: This function acquires and stores references to all of the major services from the given <code>NamingService ns</code>.
	 * </p>
	 * 
	 * @param ns A <code>NamingService</code> with which to initialize the internal services of this <code>DataStoreServiceProvider</code>
	 */
	public void init(NamingService ns) {
		ms = (MappingService)ns.getService("MANAGER_MAPPING");
		fetchGroupService = (FetchGroupService)ns.getService("MANAGER_FETCHGROUP");
		m_configService = (ConfigurationService)ns.getService("MANAGER_CONFIG");
		ss = (StateService)ns.getService("SERVICE_STATE");
		ts = (TransactionService)ns.getService("SERVICE_TRANSACTION");
		rm = (ResourceManager)ns.getService("MANAGER_RESOURCE");
		lockSvc = (LockService)ns.getService("SERVICE_LOCK");
		cacheService = (CacheService)ns.getService("SERVICE_CACHE");
		this.ns = ns;
		// The executors are initialised with the configuration service, so it must be read before
		// this point.
		directExecutor = new DirectExecutor();
		batchExecutor = new BatchPoolExecutor();
		directExecutor.init(m_configService);
		batchExecutor.init(m_configService);
		
		// Created last, after every service field is assigned, because the provider is initialised
		// with this instance.
		defaultStmtProvider = internalGet0(SQLStatementProvider.class, ns);
	}
	
	/**
	 * <p>
	 * <em>Documentation</em> <code>insertDeleteLockWhereSegment()</code> - <code>insert</code> the lock where segment.
	 * </p>
	 * 
	 * @param cms
	 * @param oss
	 * @param pc
	 */
	private Object insertDeleteLockWhereSegment(ClassMappingService cms, InstanceManager oss, PersistenceCapable pc) {
		LockDescriptor ld = cms.getLockDescriptor();
		if(ld == null) {
			return null;
		}
		CachedStatement cs = stmtCache.getDeleteStatement(cms, pc, ld.getTableName());
		
		LockProvider lockProvider = ld.getLockProvider();
		Object oldLockValue = oss.getField(HiddenField.LOCK, true);
		FilterSegment fs = new MiscFilterSegment(null, ld.getFieldName(), "=", oldLockValue, lockProvider.getSQLType());
		cs.addFilter(fs);
		return oldLockValue;
	}
	
	/**
	 * <p>
	 * <em>Documentation</em> <code>insertLockFieldSegment_onDelete()</code> - <code>insert</code> the lock field segment on delete.
	 * </p>
	 * 
	 * @param cmd The class mapping service.
	 * @param oss The object state set.
	 * @param pc The target persistence capable object.
	 */
	private void insertLockFieldSegment_onDelete(ClassMappingService cmd, InstanceManager oss, PersistenceCapable pc, Object oldLockValue) {
		LockDescriptor ld = cmd.getLockDescriptor();
		if(ld == null) {
			return;
		}
		CachedStatement cs = stmtCache.getDeleteStatement(cmd, pc, ld.getTableName());
		
		LockProvider lockProvider = ld.getLockProvider();
		Object newLockValue = lockProvider.getNextValue(pc, oldLockValue);
		FieldSegment fs = new FieldSegment(null, ld.getTableName(), ld.getFieldName(), newLockValue, lockProvider.getSQLType());
		cs.addField(fs);
		oss.setField(HiddenField.LOCK, newLockValue, false);
	}
	
	/**
	 * <p>
	 * <em>Documentation</em> <code>insertLockFieldSegment_onInsert()</code> - <code>insert</code> the lock field segment on insert.
	 * </p>
	 * 
	 * @param cmd The class mapping service.
	 * @param oss The object state set.
	 * @param pc The target persistence capable object.
	 */
	private void insertLockFieldSegment_onInsert(ClassMappingService cmd, InstanceManager oss, PersistenceCapable pc, Object oldLockValue) {
		LockDescriptor ld = cmd.getLockDescriptor();
		if(ld == null) {
			return;
		}
		CachedStatement cs = stmtCache.getInsertStatement(cmd, pc, ld.getTableName());
		
		LockProvider lockProvider = ld.getLockProvider();
		Object newLockValue = lockProvider.getNextValue(pc, oldLockValue);
		FieldSegment fs = new FieldSegment(null, ld.getTableName(), ld.getFieldName(), newLockValue, lockProvider.getSQLType());
		cs.addField(fs);
		oss.setField(HiddenField.LOCK, newLockValue, false);
	}
	
	/**
	 * <p>
	 * <em>Documentation</em> <code>insertLockFieldSegment_onUpdate()</code> - <code>insert</code> the lock field segment on update.
	 * </p>
	 * 
	 * @param cmd The class mapping service.
	 * @param oss The object state set.
	 * @param pc The target persistence capable object.
	 */
	private void insertLockFieldSegment_onUpdate(ClassMappingService cmd, InstanceManager oss, PersistenceCapable pc, Object oldLockValue) {
		LockDescriptor ld = cmd.getLockDescriptor();
		if(ld == null) {
			return;
		}
		CachedStatement cs = stmtCache.getUpdateStatement(cmd, pc, ld.getTableName());
		
		LockProvider lockProvider = ld.getLockProvider();
		Object newLockValue = lockProvider.getNextValue(pc, oldLockValue);
		FieldSegment fs = new FieldSegment(null, ld.getTableName(), ld.getFieldName(), newLockValue, lockProvider.getSQLType());
		cs.addField(fs);
		oss.setField(HiddenField.LOCK, newLockValue, false);
	}
	
	/**
	 * <p>
	 * <em>Documentation</em> <code>insertObjectAction()</code> - <code>insert</code> the object.
	 * </p>
	 * 
	 * @param spAction
	 * @throws IBOException
	 */
	public void insertObjectAction(ServiceProviderAction spAction) throws IBOException {
		PersistenceCapable pc = spAction.getObject();
		Class pcc = pc.getClass();
		ClassMappingService cms = ms.getClassMapping(pcc);
		// Not reversed, so the top of the stack is the most distant superclass on it. Insert
		// statements are requested from the base table down to the actual class. Example: for C
		// extends B extends A with no field inheritance, the order is A, B, C.
		Stack classStack = getClassStack(pcc);
		
		InstanceManager oss = ss.getInstanceManager(pc.jdoGetObjectId());
		
		// answer if a LOBFields should be inserted or set NULL in INSERT statements.
		DatabaseInfo dbInfo = rm.lookupDatabaseInfo(cms.getDataSourceName());
		boolean acceptLOBFields = dbInfo.getResultSetInfo().insertAcceptLOBFields();
		
		while(classStack.isEmpty()==false) {
			ClassMappingService currentMS = (ClassMappingService)classStack.pop();
			boolean isActualClass = currentMS.getPersistenceCapableClass().equals(pc.getClass());
		
			if(D.debugIBO_DATASTORE_JDBC) D.debug("IBO.DATASTORE.JDBC", this+".insertObjectAction() class="+currentMS.getPersistenceCapableClass());
			
			Mapping[] maps = currentMS.getMappings(true);
			int length = maps.length;
			
			for(int i=0;i<length;++i) {
				Mapping cmap = maps[i];
				if(isActualClass==false) continue;
				// Primary key, read-only and transactional mappings never enter the insert through
				// this loop.
				if(cmap.isPrimaryKey()) continue;
				if(cmap.isReadOnly()) continue;
				if(cmap.isTransactional()) continue;
				int fieldNumber = cmap.getFieldNumber();
				if(oss.isLoaded(fieldNumber) == false) continue;
				// A loaded field is written when it is dirty or belongs to the default fetch
				// group, so default-fetch-group fields reach the INSERT even if they were never
				// modified.
				if(oss.isDirty(fieldNumber) || cmap.isDefaultFetchGroup()) {
					if(D.debugIBO_DATASTORE_JDBC) D.debug("IBO.DATASTORE.JDBC", this+".insertObjectAction() use_mapping="+cmap);
					
					Class currentCC = currentMS.getPersistenceCapableClass();
					if(cmap instanceof AbstractValueMapping &&
					   currentCC.equals(pc.getClass()) == false &&
					   Modifier.isAbstract(currentCC.getModifiers())) {
						if(cmap.isPrimaryKey() == false)
							continue;
					}
					MappingPartDatabase pd = MappingFactory.getInstance().getMappingPartDatabase(cmap);
					
					// Some databases reject LOB values in INSERT. For those, LOB mappings also go
					// through onUpdate, so their value is held in an update statement.
					// commitStageUnusedStatementDetection then keeps that update and nulls the LOB
					// columns of the insert, so the LOB is written after the row exists.
					if(acceptLOBFields==false && (cmap instanceof JDBCFieldMapping)) {
						JDBCFieldMapping afm = (JDBCFieldMapping)cmap;
						
						// if the field is not a LOBField, then insert it into the pc box.
						if(afm.getTableSQLType()!=java.sql.Types.CLOB && afm.getTableSQLType()!=java.sql.Types.BLOB) {
							if(D.debugIBO_DATASTORE_JDBC) D.debug("IBO.DATASTORE.JDBC", this+" call to onInsert(2) for "+afm+" / "+pc+" / "+pc.jdoGetObjectId());
							
							pd.onInsert(ms, ss, oss, stmtCache, cmap);
						} else {
							if(D.debugIBO_DATASTORE_JDBC) D.debug("IBO.DATASTORE.JDBC", this+" call to onInsert(1) for "+afm+" / "+pc+" / "+pc.jdoGetObjectId());
							
							pd.onInsert(ms, ss, oss, stmtCache, cmap);
							
							// add the field only to the jdo box in order to add the field with the update command.
							pd.onUpdate(ms, ss, oss, stmtCache, cmap);
						}
					} else {
						if(D.debugIBO_DATASTORE_JDBC) D.debug("IBO.DATASTORE.JDBC", this+" call to onInsert(3) for "+cmap+" / "+pc+" / "+pc.jdoGetObjectId());
						
						pd.onInsert(ms, ss, oss, stmtCache, cmap);
					}
				}
			}
			if(D.debugIBO_DATASTORE_JDBC) D.debug("IBO.DATASTORE.JDBC", this+" get insert statement for "+pc+" / "+currentMS.getPersistenceCapableClass()+" / "+currentMS.getDefaultTable());
			
			stmtCache.getInsertStatement(currentMS, pc, currentMS.getDefaultTable());
		}
		// An insert has no previous lock value, so null is passed and the lock provider supplies
		// the first one.
		insertLockFieldSegment_onInsert(cms, oss, pc, null);
		// With an inheritance descriptor, the concrete class's id is written to the inheritance
		// table's type column and kept as the hidden TYPE_INFO field.
		InheritanceDescriptor inh = cms.getInheritanceDescriptor();
		if(inh != null) {
			String tableName = inh.getTableName();
			CachedStatement cs = stmtCache.getInsertStatement(cms, pc, tableName);
			InheritanceClassProvider inhProvider = inh.getInheritanceClassProvider();
			Object newValue = inhProvider.getIdForClass(pc.getClass());
			FieldSegment fs = new FieldSegment(null, tableName, inh.getFieldName(), newValue, inhProvider.getSQLType());
			cs.addField(fs);
			oss.setField(HiddenField.TYPE_INFO, newValue, false);
		}
	}
	
	private Object insertUpdateLockWhereSegment(ClassMappingService cms, InstanceManager oss, PersistenceCapable pc) {
		LockDescriptor ld = cms.getLockDescriptor();
		if(ld == null) {
			return null;
		}
		CachedStatement cs = stmtCache.getUpdateStatement(cms, pc, ld.getTableName());
		
		LockProvider lockProvider = ld.getLockProvider();
		Object oldLockValue = oss.getField(HiddenField.LOCK, true);
		FilterSegment fs = new MiscFilterSegment(null, ld.getFieldName(), "=", oldLockValue, lockProvider.getSQLType());
		cs.addFilter(fs);
		
		return oldLockValue;
	}
	
	public PersistenceCapable loadFields(PersistenceCapable pc, IQLSelectPart iqlSelectPart) throws IBOException {
		ResourceManager.ConnectionResult con = null;
		ObjectBuilder objectBuilder = null;
		// Unlike findById, exceptions are not wrapped and reach the caller unchanged; cleanup is
		// the same.
		try {
			ClassMappingService cms = ms.getClassMapping(pc);
			con = acquireConnection(cms);
			objectBuilder = new ObjectBuilder(this, m_configService.getQueryConfiguration(), true);
			IQLContext ctx = new IQLContext(m_configService.getQueryConfiguration());
			ObjectQueryExecHandler objectQueryExecHandler = new ObjectQueryExecHandler(this, objectBuilder, true);
			return objectQueryExecHandler.execute(pc, iqlSelectPart, ctx);
		} finally {
			if(objectBuilder!=null) {
				objectBuilder.close();
			}
			releaseConnection(con);
		}
	}

	public void postObjectAction(PersistenceCapable pc) {
		Mapping[] mapping = ms.getClassMapping(pc.getClass()).getMappings(false);
		
		for(int mi=0;mi<mapping.length;mi++) {
			Mapping cmap = mapping[mi];
			
			// Only collection mappings are handled here. Many-to-many fields are processed
			// whenever loaded, one-to-many fields only when loaded and dirty, and read-only
			// mappings never.
			if(!(cmap instanceof ManyToManyMapping) && !(cmap instanceof OneToManyMapping)) continue;
			if(cmap.isReadOnly()) continue;
			
			InstanceManager oss = ss.getInstanceManager(pc.jdoGetObjectId());
			
			int currentFieldNumber = cmap.getFieldNumber();
			if((oss.isLoaded(currentFieldNumber)==false) || (cmap instanceof OneToManyMapping && !oss.isDirty(currentFieldNumber))) continue;
			
			if(D.debugIBO_DATASTORE_JDBC) D.debug("IBO.DATASTORE.JDBC", this+" postObjectAction() use_mapping="+cmap);
			
			// add/remove relevant elements
			MappingPartDatabase pd = MappingFactory.getInstance().getMappingPartDatabase(cmap);
			pd.onUpdate(ms, ss, oss, stmtCache, cmap);
		}
	}
	
	/**
	 * Release the given <code>ConnectionResult con</code>.
	 *
	 * @param con The <code>ConnectionResult</code> to release.
	 */
	public void releaseConnection(ResourceManager.ConnectionResult con) {
		// Null is accepted, so callers can release in finally even when acquisition failed.
		if(con==null) {
			return;
		}
		
		try {
			// A connection obtained outside a transaction block that is not truly transactional is
			// committed here, so its work becomes visible without any surrounding commit. A
			// failure here is rethrown as IBO#1033, but only after the finally block has run.
			if(isNonTransactionalTransactionRunning && con.isTrulyTransactionalConnection() == false) {
				con.getConnection().commit();
			}
		} catch(SQLException e) {
			throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#1033]", e, null);				
		} finally {
			// In this finally step such a connection is committed again and then closed, unless
			// shared non-transactional connections are configured. SQLExceptions raised here never
			// propagate and are reported only when JDBC debugging is on.
			if(isNonTransactionalTransactionRunning) {
				try {
					if(con.isTrulyTransactionalConnection() == false) {
						con.getConnection().commit();
						if(m_configService.isUseSharedNTX()==false) {
							con.getConnection().close();
						}
					}
				} catch(SQLException e) {
					if(D.debugIBO_DATASTORE_JDBC) {
						D.warn("IBO.DATASTORE.JDBC", "Warning: [connection close operation] "+e.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * <p>
	 * <em>Documentation</em> <code>rollback()</code> - does nothing.
	 * </p>
	 */
	public void rollback() {
	}
	
	/**
	 * <p>
	 * <em>Documentation</em> Determine the correct base class in case of inheritance.
	 * </p>
	 * 
	 * @param ms
	 * @param cms
	 * @return The base <code>Class</code>.
	 * @exception JDODataStoreException
	 */
	public static Class findBaseClass(MappingService ms, ClassMappingService cms) throws JDODataStoreException {
		// Example: for C extends B extends A, where C does not inherit fields and B does, the
		// result is B. If no superclass inherits fields, the mapping's base class override is
		// returned. A class with no persistent superclass yields null.
		Class workClass = null;
		Class parentClass = cms.getPersistenceCapableSuperClass();
		if(parentClass != null) {
			// great, we have a parent class, so to determine base class
			workClass = cms.getBaseClass(); // Get overriding base class, if available
		}
		
		if(cms.isInheritFields() == false) {
			while(parentClass != null) {
				ClassMappingService xcms = ms.getClassMapping(parentClass);
				if(xcms.isInheritFields() == true) {
					workClass = parentClass; // handle the first superclass that inherits fields
					break;
				}
				parentClass = xcms.getPersistenceCapableSuperClass();
			}
		}
		return workClass;
	}

	/**
	 * <p>
	 * <em>Documentation</em> 
	 * <code>updateObjectAction()</code> - reconciles the datastore with the contents of the indicated persistent object.
	 * </p>
	 * 
	 * <p>
	 * <em>Associated DB Functions</em>
	 * </p>
	 * 
	 * <ul>
	 * 		<li><code>MappingPartDatabase.onUpdate()</code></li>
	 * </ul>
	 * 
	 * @param spAction The <code>ServiceProviderAction</code> from which we can obtain the <code>PersistenceCapable</code>
	 *  	object that we are interested in updating in the datastore.
	 */
	public void updateObjectAction(ServiceProviderAction spAction) {
		PersistenceCapable pc = spAction.getObject();
		Class pcc = pc.getClass();
		ClassMappingService cms = ms.getClassMapping(pcc);
		Stack classStack = getClassStack(pcc);
		
		InstanceManager oss = ss.getInstanceManager(pc.jdoGetObjectId());
		while(classStack.isEmpty()==false) {
			ClassMappingService currentMS = (ClassMappingService)classStack.pop();
			boolean isActualClass = currentMS.getPersistenceCapableClass().equals(pc.getClass());
		
			if(D.debugIBO_DATASTORE_JDBC) D.debug("IBO.DATASTORE.JDBC", this+" updateObjectAction() class="+currentMS.getPersistenceCapableClass());
			
			Mapping[] maps = currentMS.getMappings(true);
			int length = maps.length;
			if(length==0) continue;
			
			for(int i=0;i<length;++i) {
				Mapping cmap = maps[i];
				if(isActualClass==false) continue;
				// Unlike in insert and delete, primary key mappings are not skipped here, so a
				// dirty primary key field reaches onUpdate. doUpdatePkCheck runs only when the
				// experimental flag tandem_updatepkcheck is set.
				if(cmap.isReadOnly()) continue;
				if(cmap.isTransactional()) continue;
				
				int fieldNumber = cmap.getFieldNumber();
				if(oss.isLoaded(fieldNumber) == false) continue;
				// Only loaded, dirty fields are written; clean fields add no column to the update.
				if(oss.isDirty(fieldNumber) == false) continue;
				
				Class currentCC = currentMS.getPersistenceCapableClass();
				if(cmap instanceof AbstractValueMapping &&
				   currentCC.equals(pc.getClass()) == false &&
				   Modifier.isAbstract(currentCC.getModifiers())) {
					if(cmap.isPrimaryKey() == false)
						continue;
				}
				if(D.debugIBO_DATASTORE_JDBC) D.debug("IBO.DATASTORE.JDBC", this+" updateObjectAction() use_mapping="+cmap);
				
				if(m_configService.getExtendedConfiguration().getExperimentalFlag("tandem_updatepkcheck")) {
					doUpdatePkCheck(pc, cmap); // try to stop illegal updates against primary keys
				}					
				MappingPartDatabase pd = MappingFactory.getInstance().getMappingPartDatabase(cmap);
				pd.onUpdate(ms, ss, oss, stmtCache, cmap);
			}
		}
		LockDescriptor ld = cms.getLockDescriptor();
		if(ld != null) {
			// Same order as on delete. The filter matches the row on the old lock value, then the
			// next value is written as a field and stored in the hidden LOCK field. If the lock
			// column holds a different value, the filter matches no row.
			Object oldLockValue = insertUpdateLockWhereSegment(cms, oss, pc);
			insertLockFieldSegment_onUpdate(cms, oss, pc, oldLockValue);
		}
	}
	
	public static String getFieldNameForTable(MappingService ms, ClassMappingService cms, JDBCFieldMapping mapping, String tableName) {
		String fieldName = mapping.getTableFieldName();
		
		// Starts from the mapping's own column name and walks up the superclasses. The first
		// superclass whose mapping for the same field number lives in tableName supplies the
		// column name. A lookup that fails, or yields something other than a JDBC field mapping,
		// counts as no mapping. The class of cms itself is never compared with tableName.
		Class superClass = cms.getPersistenceCapableSuperClass();
		while(superClass!=null) {
			ClassMappingService thisCms = ms.getClassMapping(superClass);
			
			JDBCFieldMapping am;
			try {
				am = (JDBCFieldMapping)thisCms.getMappingForFieldNumber(mapping.getFieldNumber());
			} catch(Exception ex) {
				am = null;
			}
			
			if(am!=null && tableName.equals(am.getTableName())) {
				fieldName = am.getTableFieldName();
				break;
			} else {
				superClass = thisCms.getPersistenceCapableSuperClass();
			}
		}
		return fieldName;
	}

	/**
	 * <p>
	 * <em>Documentation</em> Return a <code>ResultSet</code> which is the result obtained by executing the given query <code>String sql</code>.
	 * </p>
	 * 
	 * @param con The <code>Connection</code> to use to execute the given <code>sql</code> statement.
	 * @param sql The <code>sql</code> query.
	 * @param paramList An array of objects contains values to set for the at-execution variables.
	 * @param paramTypes An array of ints containing the types of each at-execution variable.
	 * @param tables An array of table names to which match the fields.
	 * @param fields An array of field names.
	 * @param dataSourceName The name of the <code>dataSource</code> to which the given <code>con</code> connects
	 * @exception Exception Unexpected general failure.
	 */
	public ResultSet executeQuerySQL(Connection con, String sql, Object[] paramList, int[] paramTypes, String[] tables, String[] fields, String dataSourceName) throws Exception {
		PreparedStatement stmt = null;
		stmt = con.prepareStatement(sql);

		// Parameters are bound 1-based through the data source's ResultSetInfo. paramTypes, tables
		// and fields must be at least as long as paramList. The statement is not closed here and
		// stays reachable through the returned ResultSet.
		if(paramList!=null) {

			ResourceManager rm = getResourceManager();
			DatabaseInfo dInfo = rm.lookupDatabaseInfo(dataSourceName);
			ResultSetInfo rsi = dInfo.getResultSetInfo();

			for(int i=0;i<paramList.length;i++) {
				int type = paramTypes[i];
				rsi.setObject(stmt, i+1, paramList[i], type, tables[i], fields[i]);
			}
		}
		return stmt.executeQuery();
	}
	
	private StatementProvider internalGet0(Class providerClass, NamingService ns) {
		StatementProvider sp = (StatementProvider)JDOUtilities.newInstance(providerClass);
		sp.init(ns, this);
		return sp;
	}
	
	/**
	 * Holds the loaded object and reads the id from it on each call.
	 */
	private class FinderResultImpl implements FinderResult {
		private PersistenceCapable pc;
		
		public FinderResultImpl(PersistenceCapable pc) {
			this.pc = pc;
		}
		
		public PersistenceCapable getObject() throws IBOException {
			return pc;
		}
		
		public Object getObjectId() throws IBOException {
			return pc.jdoGetObjectId();
		}
	}
}
