/*
 * Loads a many-to-many relation field from rows that a JDBC query has already fetched, and stores
 * the result in the query's result set. createIQL takes the relation mapping from the navigation
 * key and works through each candidate class. For each class it groups the raw rows by object id
 * (crackRRS), then loads one object per group into a shared ResultTypeWrapper (handleRawList). In
 * frim mode, checkCandidates then runs one lookup-table query per loaded object and drops those
 * with no link row to the parent. If the mapping has a key mapping, the objects are finally
 * rekeyed into a map of the field's declared type.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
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
import com.norsanor.ibo.mapping.jdbc.impl.ManyToManyMapping;
import com.norsanor.ibo.state.InstanceManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOException;
import javax.jdo.spi.PersistenceCapable;

public class POManyToManyMapping implements MappingPartObject {

	public POManyToManyMapping() {

	}

	/**
	 * Shares the inverse-relation handling of the one-to-one part object rather than reading any
	 * rows here.
	 */
	public void createFromDatastore(InstanceManager oss, SQLSelectKey navKey, JDBCServiceProvider provider, SQLResultSet resultSet) {
		POOneToOneMapping.handleInverseRelation(oss, navKey, provider, resultSet);
	}

	public void createIQL(InstanceManager oss, SQLSelectKey navKey, JDBCServiceProvider provider, SQLResultSet resultSet) {
		// The top of the navigation must be a field access whose field is a ManyToManyMapping; any
		// other kind fails here with a ClassCastException.
		ManyToManyMapping m = (ManyToManyMapping) ((IQLFieldAccess) navKey.getNavigation().safePeek()).getIQLField();
		ResultTypeWrapper resultValue = createResultValue(m);
		// With no raw rows, the empty container is still stored, so the field is set to an empty
		// value rather than left unset.
		if (resultSet.getRrsList() == null) {
			resultSet.setValueIQL(navKey, resultValue.getReturnValue());
			return;
		}
		MappingService ms = provider.getMappingService();
		ResourceManager rm = provider.getResourceManager();
		IQLFactory iqlFactory = resultSet.getIql().getFactory();
		List rawObjects = new ArrayList();
		ResultSetUtilities rsu = new ResultSetUtilities(rm, ms, resultSet.getNavigationFactory());
		// Every candidate class adds its objects into the same resultValue, so objects from
		// several subclasses end up in one container.
		Class[] candidateClasses = MappingUtils.getSafeCandidateClasses(ms.getClassMapping(navKey.getNavigation().getSuccessorClass()));
		for (int i = 0; i < candidateClasses.length; i++) {
			Class c = candidateClasses[i];
			ClassMappingService cm = ms.getClassMapping(c);
			ResultSetUtilities.RawResultSet localRrs = new ResultSetUtilities.RawResultSet(resultSet.getRrsList());
			rawObjects = crackRRS(m, rsu, cm, localRrs, true);
			if (rawObjects != null) {
				// Casting the navigation to class c gives a select key specific to that class,
				// which resultSet.getObject uses to read that class's columns.
				IQLNavigation castedNavigation = iqlFactory.getNavigation(navKey.getNormalNavigation(), c);
				SQLSelectKey selectKey = resultSet.getNavigationFactory().getSelectKey(castedNavigation);
				handleRawList(m, resultValue, ms, c, true, selectKey, resultSet, rm);
			}
		}
		boolean extFrimCase = MappingUtils.isFrimMode(m.getSuccessorClass(), candidateClasses);
		if (extFrimCase) {
			// checkCandidates returns a new wrapper holding only the confirmed objects, so
			// resultValue is replaced rather than filtered in place.
			resultValue = checkCandidates((PersistenceCapable) oss.getManagedInstance(), resultValue, m, ms, provider);
		}
		// The field's declared type is created through its no-arg constructor and must be a Map.
		// Each object is stored under its own key-field value, objects with a null key are left
		// out, and a later object with an equal key replaces an earlier one. Any failure, a failed
		// cast included, is reported as IBO#0006.
		if (m.getKeyMapping() != null) {
			Iterator iter = resultValue.iterator();
			Class uc = m.getUserFieldType();
			try {
				Map realRet = (Map) uc.newInstance();
				while (iter.hasNext()) {
					Object o = iter.next();
					Object key = ReflectionUtils.getContentByJDO(o, m.getKeyMapping());
					if (key != null) {
						realRet.put(key, o);
					}
				}
				resultSet.setValueIQL(navKey, realRet);
				return;
			} catch (Exception e) {
				throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#0006]", e,"class="+m.getElementType());
			}
		}
		resultSet.setValueIQL(navKey, resultValue.getReturnValue());
	}

	// Groups the raw rows of the relation by object id, keeping the order in which the ids first appear.
	private List crackRRS(ManyToManyMapping m, ResultSetUtilities rsu, ClassMappingService cms, ResultSetUtilities.RawResultSet rrs, boolean modeFrim) {
		// crack maps each object id to its rows, and order records each id once, the first time it
		// is seen. For example, rows with ids A, B, A give the groups [A (2 rows), B (1 row)].
		Map crack = new HashMap();
		List order = new ArrayList();
		int size = rrs.size();
		for (int i = 0; i < size; i++) {
			ResultSetUtilities.RawResultRow currentRow = rrs.get(i);
			// Rows with no tree item for this relation are skipped; otherwise the relation's
			// sub-mappings serve as the row for the id lookup.
			RowTreeItem rti = currentRow.get(m);
			if (rti != null) {
				currentRow = rti.getSubMappings();
				// Rows whose type-info column is null are skipped, so they never form a group.
				if (checkForClass(currentRow)) {
					Object oid;
					if (modeFrim)
						oid = rsu.getObjectId2(currentRow, cms, false);
					else
						oid = rsu.getObjectId(currentRow, cms, false);
					// Rows with no resolvable object id are dropped instead of forming a group
					// under null.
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
		List targetOrder = new ArrayList();
		Mapping inheritanceTypeMapping = cms.getInheritanceTypeMapping();
		InheritanceDescriptor inhdesc = cms.getInheritanceDescriptor();
		InheritanceClassProvider inhprov = null;
		if (inhdesc != null)
			inhprov = inhdesc.getInheritanceClassProvider();
		for (int i = 0; i < order.size(); i++) {
			if (inhprov != null) {
				ResultSetUtilities.RawResultSet group = (ResultSetUtilities.RawResultSet) crack.get(order.get(i));
				Iterator iter = group.iterator();
				while (iter.hasNext()) {
					ResultSetUtilities.RawResultRow row = (ResultSetUtilities.RawResultRow) iter.next();
					RowTreeItem inhRti = row.get(inheritanceTypeMapping);
					if (inhRti == null) {
						Iterator iter2 = row.keySet().iterator();
						while (iter2.hasNext()) {
							Mapping testMapping = (Mapping) iter2.next();
							if (testMapping.getFieldNumber() == HiddenField.TYPE_INFO ) {
								inhRti = row.get(testMapping);
								break;
							}
						}
					}
				}
			}
			// Index i of the returned list holds all rows of the i-th distinct id.
			targetOrder.add(crack.get(order.get(i)));
		}
		return targetOrder;
	}

	/**
	 * Builds an empty container of the field's declared type and element type, and reports any
	 * construction failure as IBO#0006 with the element type.
	 */
	private ResultTypeWrapper createResultValue(ManyToManyMapping m) throws JDOException {
		try {
			return new ResultTypeWrapper(m.getUserFieldType(), m.getElementType());
		} catch (Exception e) {
			throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#0006]", e,"class="+m.getElementType());
		}
	}

	/**
	 * Regroups the full raw row list for class c and takes each group's object id from its first
	 * row, since every row in a group shares that id. Each group is then loaded through
	 * resultSet.getObject, and groups that yield no object are skipped.
	 */
	private void handleRawList(ManyToManyMapping m, ResultTypeWrapper resultValue, MappingService ms, Class c, boolean modeFrim, SQLSelectKey selectKey, SQLResultSet resultSet, ResourceManager rm) {
		ClassMappingService cm = ms.getClassMapping(c);
		ResultSetUtilities rsu = new ResultSetUtilities(rm, ms, resultSet.getNavigationFactory());
		List rawObjects = crackRRS(m, rsu, cm, resultSet.getRrsList(), modeFrim);
		if (rawObjects == null) {
			return;
		}
		Iterator itRRS = rawObjects.iterator();
		PersistenceCapable candidate = null;
		while (itRRS.hasNext()) {
			ResultSetUtilities.RawResultSet currentRRS = (ResultSetUtilities.RawResultSet) itRRS.next();
			candidate = null;
			Object oid;
			if (modeFrim)
				oid = rsu.secureGetObjectId2(currentRRS.get(0), cm, false);
			else
				oid = rsu.secureGetObjectId(currentRRS.get(0), cm, false);
			// In frim mode the object is loaded as the candidate class c rather than as the
			// mapping's element type.
			Class realClass = m.getElementType();
			if (modeFrim)
				realClass = c;
			candidate = resultSet.getObject(oid, currentRRS, realClass, selectKey);
			if (candidate != null) {
				resultValue.put(oid, candidate);
			}
		}
	}

	// Keeps only those candidates for which a row linking them to the parent exists in the lookup table.
	private ResultTypeWrapper checkCandidates(PersistenceCapable parent, ResultTypeWrapper resultValue, ManyToManyMapping m, MappingService ms, JDBCServiceProvider provider) {
		// The input is returned unchanged when there is no parent, no mapping or no result, or
		// when the result is not a Collection.
		if (parent == null)
			return resultValue;
		if (m == null)
			return resultValue;
		if (resultValue == null)
			return resultValue;
		Object temp = resultValue.getReturnValue();
		if (!(temp instanceof Collection))
			return resultValue;
		// Objects are copied into this fresh wrapper only after the lookup query finds a link row
		// for them.
		ResultTypeWrapper ret = createResultValue(m);
		PersistenceCapable parentPc = parent;
		ClassMappingService srcCms = ms.getClassMapping(parentPc);
		Iterator iter = ((Collection) temp).iterator();
		while (iter.hasNext()) {
			PersistenceCapable candidate = (PersistenceCapable) iter.next();
			ClassMappingService dstCms = ms.getClassMapping(candidate);
			List types = new ArrayList();
			List params = new ArrayList();
			List tables = new ArrayList();
			List fields = new ArrayList();
			StringBuffer fromSegment = new StringBuffer();
			ManyToManyMapping.ManyToManyReference ref = m.getReference();
			// The lookup table is aliased t1, and every condition below tests its columns.
			fromSegment.append(ref.getLookupTable()).append(" t1");
			StringBuffer parentSegment = new StringBuffer();
			StringBuffer retSegment = new StringBuffer();
			retSegment.append("*");
			ManyToManyMapping.FieldReference[] srcfields = ref.getSourceFieldReferences();
			// Each source reference binds the parent's value for the real source column against
			// the lookup column named by the destination field. For example, two references give
			// "t1.a = ? AND t1.b = ?" with two bound values.
			for (int i = 0; i < srcfields.length; i++) {
				ManyToManyMapping.FieldReference field = srcfields[i];
				String srcTable = ref.getSourceTable();
				String srcFieldName = field.getSourceField();
				ClassMappingService cms = ms.getClassMapping(parentPc);
				// Resolves the declared table and field to those the parent's class mapping
				// actually uses; only the field name is taken from the result here.
				String[] v = MappingUtils.calculateRealTableAndField(srcTable, srcFieldName, ms, cms, true);
				srcFieldName = v[1];
				String dstFieldName = field.getDestinationField();
				if (parentSegment.length() > 0) {
					parentSegment.append(" AND ");
				}
				try {
					JDBCFieldMapping am = (JDBCFieldMapping) srcCms.getMappingForDatabaseField(srcTable, srcFieldName);
					Object o = ReflectionUtils.getContentByJDO(parentPc, am);
					String fieldName = new StringBuffer().append("t1.").append(dstFieldName).toString();
					if (o == null) {
						// A null parent value becomes an IS NULL test with no bound parameter, so
						// nothing is added to the parameter lists.
						parentSegment.append(fieldName).append(" IS NULL");
					} else {
						Object dbv = am.convertToDataStore(o);
						// types, tables, fields and params are appended together, so index i in
						// each list describes the i-th placeholder.
						types.add(new Integer(am.getTableSQLType()));
						tables.add(ref.getSourceTable());
						fields.add(srcFieldName);
						params.add(dbv);
						parentSegment.append(fieldName).append(" = ?");
					}
				} catch (Exception ex) {
					System.err.println(new StringBuffer().append("(1) no mapping found for ").append(ref.getSourceTable()).append(" /").append(srcFieldName).toString());
					throw new JDOException(new StringBuffer().append("(1) no mapping found for ").append(ref.getSourceTable()).append(" /").append(srcFieldName).toString(), ex);
				}
			}
			StringBuffer childSegment = new StringBuffer();
			ManyToManyMapping.FieldReference[] dstfields = ref.getDestinationFieldReferences();
			// The roles are swapped here: the destination field names the candidate's column, and
			// the source field names the lookup column.
			for (int i = 0; i < dstfields.length; i++) {
				ManyToManyMapping.FieldReference field = dstfields[i];
				String dstTable = ref.getDestinationTable();
				String srcFieldName = field.getDestinationField();
				String dstFieldName = field.getSourceField();
				ClassMappingService cms = ms.getClassMapping(candidate);
				String[] v = MappingUtils.calculateRealTableAndField(dstTable, srcFieldName, ms, cms, false);
				dstTable = v[0];
				srcFieldName = v[1];
				if (childSegment.length() > 0) {
					childSegment.append(" AND ");
				}
				try {
					JDBCFieldMapping am = (JDBCFieldMapping) dstCms.getMappingForDatabaseField(dstTable, srcFieldName);
					Object o = ReflectionUtils.getContentByJDO(candidate, am);
					String fieldName = new StringBuffer().append("t1.").append(dstFieldName).toString();
					if (o == null) {
						childSegment.append(fieldName).append(" IS NULL");
					} else {
						Object dbv = am.convertToDataStore(o);
						types.add(new Integer(am.getTableSQLType()));
						params.add(dbv);
						tables.add(ref.getSourceTable());
						fields.add(srcFieldName);
						childSegment.append(fieldName).append(" = ?");
					}
				} catch (Exception ex) {
					System.err.println(new StringBuffer().append("(2) no mapping found for ").append(dstTable).append(" /").append(srcFieldName).toString());
					throw new JDOException(new StringBuffer().append("(2) no mapping found for ").append(dstTable).append(" /").append(srcFieldName).toString(), ex);
				}
			}
			// The finished statement has the form SELECT * FROM <lookup> t1 WHERE <parent
			// conditions> AND <child conditions>.
			StringBuffer realStatement = new StringBuffer();
			realStatement.append("SELECT ");
			realStatement.append(retSegment).append(" ");
			realStatement.append("FROM ");
			realStatement.append(fromSegment).append(" ");
			realStatement.append("WHERE ");
			realStatement.append(parentSegment).append(" ");
			realStatement.append("AND ");
			realStatement.append(childSegment).append(" ");
			// Copies the lists into the arrays that executeQuerySQL takes, keeping each
			// placeholder's position.
			int[] typesArray = new int[types.size()];
			Iterator titer = types.iterator();
			int i = 0;
			while (titer.hasNext()) {
				int itype = ((Integer) titer.next()).intValue();
				typesArray[i] = itype;
				i++;
			}
			Object[] paramsArray = new Object[params.size()];
			Iterator piter = params.iterator();
			i = 0;
			while (piter.hasNext()) {
				paramsArray[i] = piter.next();
				i++;
			}
			String[] tablesArray = (String[]) tables.toArray(new String[0]);
			String[] fieldsArray = (String[]) fields.toArray(new String[0]);
			// The connection is obtained through the parent's class mapping and is released in the
			// finally block even when the query fails.
			ResourceManager.ConnectionResult cnr = provider.acquireConnection(srcCms);
			try {
				Connection conn = cnr.getConnection();
				ResultSet rs;
				rs = provider.executeQuerySQL(conn, realStatement.toString(), paramsArray, typesArray, tablesArray, fieldsArray, srcCms.getDataSourceName());
				// One matching row is enough to keep the candidate, stored under its object id. If
				// the query throws, the load fails with IBO#3002.
				if (rs.next()) {
					ret.put(candidate.jdoGetObjectId(), candidate);
				}
				rs.close();
			} catch (Exception ex) {
				throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#3002]", ex, realStatement.toString());
			} finally {
				provider.releaseConnection(cnr);
			}
		}
		return ret;
	}

	@SuppressWarnings("all")
	private boolean checkForClass(ResultSetUtilities.RawResultRow row) {
		if (row == null)
			return true;
		Iterator iter = row.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry o = (Map.Entry) iter.next();
			Mapping am = (Mapping) o.getKey();
			if (am.getFieldNumber() != HiddenField.TYPE_INFO) {
				continue;
			}
			RowTreeItem rti = (RowTreeItem) o.getValue();
			if (rti.getValue() == null) {
				return false;
			}
		}
		return true;
	}

}
