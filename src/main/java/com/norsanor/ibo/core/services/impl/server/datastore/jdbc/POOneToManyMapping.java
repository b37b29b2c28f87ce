/*
 * Builds the element collection of a one-to-many relation for a managed parent object from raw SQL
 * result rows. createIQL groups the rows by child object id for each candidate class with
 * crackRRS. It turns each group into an instance with handleRawList, which also sets the inverse
 * field to the parent. In frim mode, checkCandidates re-checks every candidate with its own join
 * query. The result is stored as a collection, or as a Map when the mapping defines a key mapping.
 * createFromDatastore only delegates to the one-to-one inverse relation handling.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.memory.ReflectionUtils;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLResultSet;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.HiddenField;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.impl.ResultTypeWrapper;
import com.norsanor.ibo.mapping.jdbc.InheritanceClassProvider;
import com.norsanor.ibo.mapping.jdbc.InheritanceDescriptor;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.OneToManyMapping;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.StateService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.JDOException;
import javax.jdo.spi.PersistenceCapable;

public class POOneToManyMapping implements MappingPartObject {

	public void createFromDatastore(InstanceManager instanceManager, SQLSelectKey navKey, JDBCServiceProvider provider, SQLResultSet resultSet) {
		// Nothing is collected here; loading from the datastore reuses the one-to-one inverse
		// relation logic unchanged.
		POOneToOneMapping.handleInverseRelation(instanceManager, navKey, provider, resultSet);
	}

	/**
	 * remove candidates not really in the special case of fill related objects
	 */
	private ResultTypeWrapper checkCandidates(PersistenceCapable parentPc, ResultTypeWrapper resultValue, OneToManyMapping mapping, MappingService mappingService, JDBCServiceProvider provider) {
		// Missing parent, mapping or result means nothing can be checked, so the input wrapper is
		// returned as it is.
		if (parentPc == null)
			return resultValue;
		if (mapping == null)
			return resultValue;
		if (resultValue == null)
			return resultValue;

		// Only a Collection return value is filtered; any other value passes through unchanged.
		Object temp = resultValue.getReturnValue();
		// its no collection, so ignore it
		if (!(temp instanceof Collection))
			return resultValue;

		// temporary result for cleaning up records
		ResultTypeWrapper ret = createResultValue(mapping);

		// to check if the object was processed once
		Set checked = new HashSet();

		// 1. get fields from parent (candidate 0)
		ClassMappingService srcCms = mappingService.getClassMapping(parentPc);
		// The parent's default table is aliased t1 in every check query; the candidate's table is
		// aliased t2.
		String fromTable = srcCms.getDefaultTable();

		// check all records
		Iterator iter = ((Collection) temp).iterator();
		while (iter.hasNext()) {
			PersistenceCapable candidate = (PersistenceCapable) iter.next();

			// Candidates are deduplicated by object id, so each distinct id costs at most one
			// query and later duplicates are dropped from the result.
			Object oid = candidate.jdoGetObjectId();
			if (checked.contains(oid))
				continue;
			else
				checked.add(oid);

			List types = new ArrayList();
			List params = new ArrayList();
			List tables = new ArrayList();
			List fields = new ArrayList();

			ClassMappingService destCms = mappingService.getClassMapping(candidate);
			String toTable = destCms.getDefaultTable();

			// When the candidate class does not inherit fields, the code walks up the
			// persistence-capable superclasses. It takes the default table of the first one that
			// does; for C extends B extends A, where only B inherits, t2 becomes B's table. If
			// none qualifies, the candidate's own table stays.
			if (!destCms.isInheritFields()) {
				String tmpTableName = null;
				Class c = destCms.getPersistenceCapableSuperClass();
				while (c != null) {
					ClassMappingService xcms = mappingService.getClassMapping(c);
					if (xcms.isInheritFields()) {
						tmpTableName = xcms.getDefaultTable();
						break;
					}
					c = xcms.getPersistenceCapableSuperClass();
				}
				if (tmpTableName != null)
					toTable = tmpTableName;
			}

			// 2. build reference value
			StringBuffer refSegment = new StringBuffer();
			// Each reference becomes a join condition joined by AND, e.g. refs (id→parent_id,
			// kind→pkind) give "t1.id = t2.parent_id AND t1.kind = t2.pkind".
			OneToManyMapping.OneToManyReference[] refs = mapping.getReferences();
			for (int i = 0; i < refs.length; i++) {
				if (refSegment.length() > 0)
					refSegment.append(" AND ");
				OneToManyMapping.OneToManyReference ref = refs[i];
				refSegment.append("t1." + ref.getFromField() + " = t2." + ref.getToField());
			}

			// 3. calculate table list
			StringBuffer fromSegment = new StringBuffer();

			fromSegment.append(fromTable + " t1").append(", ");

			fromSegment.append(toTable + " t2");

			// 5. build from and to segments
			StringBuffer parentSegment = new StringBuffer();
			StringBuffer retSegment = new StringBuffer();
			// The parent's primary key columns are both the selected columns and, with the
			// parent's current values, the restriction on t1.
			Mapping[] pkmaps = srcCms.getMappingsForPrimaryKey();
			for (int i = 0; i < pkmaps.length; i++) {
				if (parentSegment.length() > 0)
					parentSegment.append(" AND ");
				if (retSegment.length() > 0)
					retSegment.append(", ");
				JDBCFieldMapping fieldMapping = (JDBCFieldMapping) pkmaps[i];
				Object fieldValue = ReflectionUtils.getContentByJDO(parentPc, fieldMapping);
				String fieldName = new StringBuffer().append("t1.").append(fieldMapping.getTableFieldName()).toString();
				retSegment.append(fieldName);

				// A null key value is tested with IS NULL and adds no parameter, so the lists stay
				// aligned with the markers.
				if (fieldValue == null) {
					// A null key value is tested with IS NULL and adds no parameter, so the lists
					// stay aligned with the markers.
					parentSegment.append(fieldName).append(" IS NULL");
				} else {
					// Types, tables, fields and params grow in step, one entry per "?" marker, so
					// index k in all four arrays describes the k-th marker; parent keys come
					// before child keys.
					Object dbv = fieldMapping.convertToDataStore(fieldValue);
					int type = getDatabaseType(fieldMapping, dbv);

					types.add(new Integer(type));
					tables.add(fieldMapping.getTableName());
					fields.add(fieldMapping.getTableFieldName());
					params.add(dbv);
					parentSegment.append(fieldName).append(" = ?");
				}
			}

			// 6. build child segment
			StringBuffer childSegment = new StringBuffer();
			Mapping[] childPkmaps = destCms.getMappingsForPrimaryKey();
			for (int i = 0; i < childPkmaps.length; i++) {
				if (childSegment.length() > 0)
					childSegment.append(" AND ");
				JDBCFieldMapping fieldMapping = (JDBCFieldMapping) childPkmaps[i];
				// Child key values are read from the candidate itself and restrict t2 to exactly
				// that row, following the same null and parameter rules as the parent keys.
				Object fieldValue = ReflectionUtils.getContentByJDO(candidate, fieldMapping);
				String fieldName = new StringBuffer().append("t2.").append(fieldMapping.getTableFieldName()).toString();
				if (fieldValue == null)
					childSegment.append(fieldName).append(" IS NULL");
				else {
					Object dbv = fieldMapping.convertToDataStore(fieldValue);
					int type = getDatabaseType(fieldMapping, dbv);

					types.add(new Integer(type));
					tables.add(fieldMapping.getTableName());
					fields.add(fieldMapping.getTableFieldName());
					params.add(dbv);
					childSegment.append(fieldName).append(" = ?");
				}
			}

			// 7. build statement
			StringBuffer realStatement = new StringBuffer();
			// For one-column keys the text reads "SELECT t1.id FROM parent t1, child t2 WHERE
			// t1.id = t2.parent_id AND t1.id = ? AND t2.cid = ? ".
			realStatement.append("SELECT ");
			realStatement.append(retSegment).append(" ");
			realStatement.append("FROM ");
			realStatement.append(fromSegment).append(" ");
			realStatement.append("WHERE ");
			realStatement.append(refSegment).append(" ");
			realStatement.append("AND ");
			realStatement.append(parentSegment).append(" ");
			realStatement.append("AND ");
			realStatement.append(childSegment).append(" ");

			if (D.debugIBO_MAPPING)
				D.debug("IBO.MAPPING", new StringBuffer().append(this).append(".execute statement: [").append(realStatement).append("]").toString());

			// 8. handle statement data
			int[] typesArray = new int[types.size()];
			Iterator typeIter = types.iterator();
			int i = 0;
			while (typeIter.hasNext()) {
				int itype = ((Integer) typeIter.next()).intValue();
				typesArray[i] = itype;
				i++;
			}
			Object[] paramsArray = new Object[params.size()];
			Iterator paramIter = params.iterator();
			i = 0;
			while (paramIter.hasNext()) {
				paramsArray[i] = paramIter.next();
				i++;
			}
			String[] tablesArray = (String[]) tables.toArray(new String[0]);
			String[] fieldsArray = (String[]) fields.toArray(new String[0]);

			// 9. execute query
			ResourceManager.ConnectionResult connectionResult = provider.acquireConnection(srcCms);
			try {
				Connection conn = connectionResult.getConnection();
				// A candidate is kept only when the check query returns at least one row. An
				// exception from the query fails the load with IBO#3002.
				ResultSet queryRs = provider.executeQuerySQL(conn, realStatement.toString(), paramsArray, typesArray, tablesArray, fieldsArray, srcCms.getDataSourceName());
				// A candidate is kept only when the check query returns at least one row. An
				// exception from the query fails the load with IBO#3002.
				if (queryRs.next())
					ret.put(candidate.jdoGetObjectId(), candidate);
				queryRs.close();
			} catch (Exception ex) {
				throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#3002]", ex, realStatement.toString());
			} finally {
				provider.releaseConnection(connectionResult);
			}
		}

		// The fresh wrapper holds only the confirmed candidates and replaces the original result
		// for the caller.
		return ret;
	}

	/**
	 * Answers false as soon as any TYPE_INFO hidden-field entry in the row has a null value. A
	 * null row, or a row without such an entry, counts as matching, so crackRRS then keeps it.
	 */
	private boolean checkForClass(ResultSetUtilities.RawResultRow row) {
		if (row == null)
			return true;
		Iterator iter = row.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry o = (Map.Entry) iter.next();
			Mapping am = (Mapping) o.getKey();
			if (am.getFieldNumber() != HiddenField.TYPE_INFO)
				continue;
			RowTreeItem rti = (RowTreeItem) o.getValue();
			if (rti.getValue() == null)
				return false;
		}
		return true;
	}

	/**
	 * Creates an ordered list of RawResultSet arranged under the oid of the elements contained in the List. This is needed to get correct results with multiple oid's.
	 */
	private List crackRRS(OneToManyMapping mapping, ResultSetUtilities rsu, final ClassMappingService cms, final ResultSetUtilities.RawResultSet rawResultSet, boolean modeFrim) {
		// crack maps each object id to its rows and order records ids in first-seen order. Rows
		// with ids A, B, A therefore yield [[row1, row3], [row2]].
		final Map crack = new HashMap();
		final List order = new ArrayList();
		final int size = rawResultSet.size();
		for (int i = 0; i < size; i++) {
			ResultSetUtilities.RawResultRow currentRow = rawResultSet.get(i);

			// Rows without an entry for this mapping are skipped; otherwise only the sub-mappings
			// under it are examined and stored.
			RowTreeItem rti = currentRow.get(mapping);
			if (rti != null) {
				currentRow = rti.getSubMappings();

				if (checkForClass(currentRow)) {
					Object oid;
					// modeFrim picks getObjectId2 instead of getObjectId; a null id means the row
					// is not grouped at all.
					if (modeFrim)
						oid = rsu.getObjectId2(currentRow, cms, false);
					else
						oid = rsu.getObjectId(currentRow, cms, false);
					if (oid != null) {
						ResultSetUtilities.RawResultSet currentRRS = (ResultSetUtilities.RawResultSet) crack.get(oid);
						if (currentRRS == null) {
							currentRRS = new ResultSetUtilities.RawResultSet();
							crack.put(oid, currentRRS);
							order.add(oid);
						}
						currentRRS.add(currentRow);
					}
				}
			}
		}

		final List targetOrder = new ArrayList();
		Mapping typeMapping = cms.getInheritanceTypeMapping();
		InheritanceDescriptor inhdesc = cms.getInheritanceDescriptor();
		InheritanceClassProvider inhprov = null;
		if (inhdesc != null)
			inhprov = inhdesc.getInheritanceClassProvider();
		for (int i = 0; i < order.size(); i++) {
			if (inhprov != null) {
				ResultSetUtilities.RawResultSet orderedRRS = (ResultSetUtilities.RawResultSet) crack.get(order.get(i));
				Iterator iter = orderedRRS.iterator();
				while (iter.hasNext()) {
					ResultSetUtilities.RawResultRow mappings = (ResultSetUtilities.RawResultRow) iter.next();
					RowTreeItem inhRti = mappings.get(typeMapping);
					if (inhRti == null) {
						Iterator iter2 = mappings.keySet().iterator();
						while (iter2.hasNext()) {
							Mapping testMapping = (Mapping) iter2.next();
							if (testMapping.getFieldNumber() == HiddenField.TYPE_INFO) {
								inhRti = mappings.get(testMapping);
								break;
							}
						}
					}
				}
			}

			// Groups are returned in first-seen id order, so the element order follows the order
			// of the raw rows.
			targetOrder.add(crack.get(order.get(i)));
		}

		return targetOrder;
	}

	/**
	 * Populate a complex result type with data
	 */

	public void createIQL(InstanceManager instanceManager, SQLSelectKey navKey, JDBCServiceProvider provider, SQLResultSet resultSet) {
		// The relation mapping is taken from the field access on top of the navigation of this
		// select key.
		OneToManyMapping mapping = (OneToManyMapping) ((IQLFieldAccess) navKey.getNavigation().safePeek()).getIQLField();

		// 1. manage return value - its an collection
		ResultTypeWrapper resultValue = createResultValue(mapping);

		// 2. if no rrs is defined, then return an empty list
		if (resultSet.getRrsList() == null) {
			resultSet.setValueIQL(navKey, resultValue.getReturnValue());
			return;
		}

		StateService stateService = provider.getStateService();
		ResourceManager resourceManager = provider.getResourceManager();
		MappingService mappingService = provider.getMappingService();
		IQLFactory iqlFactory = resultSet.getIql().getFactory();
		PersistenceCapable parent = (PersistenceCapable) instanceManager.getManagedInstance();

		// 3. crack the result
		List rawObjects = new ArrayList();

		// 4. get mapping information about our related class
		final ResultSetUtilities rsu = new ResultSetUtilities(resourceManager, mappingService, resultSet.getNavigationFactory());
		// Each candidate class cracks its own copy of the raw row list, so grouping for one class
		// does not disturb the rows seen by the next.
		Class[] candidateClasses = MappingUtils.getSafeCandidateClasses(mappingService.getClassMapping(navKey.getNavigation().getSuccessorClass()));

		for (int i = 0; i < candidateClasses.length; i++) {
			Class c = candidateClasses[i];
			ClassMappingService cm = mappingService.getClassMapping(c);

			// 5. crack the rrs after the possible candidate classes and the oid
			ResultSetUtilities.RawResultSet localRrs = new ResultSetUtilities.RawResultSet(resultSet.getRrsList());
			rawObjects = crackRRS(mapping, rsu, cm, localRrs, true);

			// 6. if no objects are in here try the next one
			if (rawObjects == null)
				continue;

			// 7. create a key for the special sub navigation
			IQLNavigation castedNavigation = iqlFactory.getNavigation(navKey.getNormalNavigation(), c);
			SQLSelectKey selectKey = resultSet.getNavigationFactory().getSelectKey(castedNavigation);

			// 8. after cracking handle the raw list
			handleRawList(rawObjects, cm, c, resultValue, mappingService, stateService, rsu, parent, mapping, selectKey, resultSet);
		}

		// 9. do a query on the DB to check
		boolean extFrimCase = MappingUtils.isFrimMode(navKey.getNavigation().getSuccessorClass(), candidateClasses);
		if (extFrimCase) {
			resultValue = checkCandidates(parent, resultValue, mapping, mappingService, provider);
		}

		// 10. if this is of type java.util.Map
		if (mapping.getKeyMapping() != null) {
			Iterator iter = resultValue.iterator();
			Class c = mapping.getUserFieldType();
			try {
				final Map realRet = (Map) c.newInstance();
				while (iter.hasNext()) {
					Object o = iter.next();
					Object key = ReflectionUtils.getContentByJDO(o, mapping.getKeyMapping());
					if (key != null)
						realRet.put(key, o);
				}
				resultSet.setValueIQL(navKey, realRet);
			} catch (Exception e) {
				throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#0006]", e, new StringBuffer().append("class=").append(mapping.getElementType()).toString());
			}
		} else {
			resultSet.setValueIQL(navKey, resultValue.getReturnValue());
		}
	}

	// TODO move this to abstract field mapping
	private ResultTypeWrapper createResultValue(OneToManyMapping mapping) throws JDOException {
		// Construction failures of the wrapper are rethrown as runtime exception IBO#0006 naming
		// the element type.
		try {
			return new ResultTypeWrapper(mapping.getUserFieldType(), mapping.getElementType());
		} catch (Exception e) {
			throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#0006]", e, new StringBuffer().append("class=").append(mapping.getElementType()).toString());
		}
	}

	// TODO implement a general solution
	private int getDatabaseType(JDBCFieldMapping fieldMapping, Object dbv) {
		// Integer.MAX_VALUE as the mapping's SQL type is replaced by Types.INTEGER only when the
		// converted value is an Integer; any other value keeps the mapping's type.
		int type = fieldMapping.getTableSQLType();
		if (type == Integer.MAX_VALUE && dbv instanceof Integer)
			type = Types.INTEGER;
		return type;
	}

	private void handleRawList(List rawObjects, ClassMappingService cm, Class c, ResultTypeWrapper resultValue, MappingService mappingService, StateService stateService, ResultSetUtilities rsu, PersistenceCapable parent, OneToManyMapping mapping, SQLSelectKey selectKey,
			SQLResultSet resultSet) {
		Iterator itRRS = rawObjects.iterator();
		PersistenceCapable candidate = null;
		while (itRRS.hasNext()) {
			final ResultSetUtilities.RawResultSet currentRRS = (ResultSetUtilities.RawResultSet) itRRS.next();
			candidate = null;
			// The id comes from the group's first row, via getObjectId rather than the
			// getObjectId2 used when grouping; a group is never empty because crackRRS creates it
			// together with its first row.
			Object oid = rsu.getObjectId(currentRRS.get(0), cm, false);

			// The result set supplies the instance for this id from the group's rows; a null
			// result drops the group silently.
			candidate = resultSet.getObject(oid, currentRRS, c, selectKey);

			if (candidate != null) {
				// When the relation names an inverse field, that field's number is looked up on
				// the candidate's own class mapping and set to the parent through the candidate's
				// instance manager.
				if (mapping.getInverseField() != null) {
					ClassMappingService cmsInverse = mappingService.getClassMapping(candidate);
					Mapping mapInverse = cmsInverse.getMappingForAttribute(mapping.getInverseField());
					int invFN = mapInverse.getFieldNumber();
					stateService.getInstanceManager(candidate.jdoGetObjectId()).setField(invFN, parent, false);
				}
				// Elements are stored under their id, so a second group with the same id
				// overwrites the first in the wrapper.
				resultValue.put(oid, candidate);
			}
		}
	}

}
