/*
 * Fills a one-to-one reference field while objects are built from a JDBC result set. createIQL
 * tries each candidate class of the referenced type and uses handleRawList to turn the first raw
 * row's sub-row for the mapping into an object id and then an instance, which may then be checked
 * against a test oid built by buildTestOid. When more than one class yields an instance,
 * filterCandidates runs a test SQL statement per candidate and drops those that return no row. One
 * survivor becomes the navigation's value, none leaves the value unset, and two or more throw.
 * createFromDatastore only records the managed instance as the value of the inverse
 * direct-reference navigation, through handleInverseRelation.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.core.DatastoreOID;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLResultSet;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.DirectReferenceMapping;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ReferenceMapping;
import com.norsanor.ibo.mapping.jdbc.impl.OneToOneMapping;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.StateService;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.jdo.spi.PersistenceCapable;

public class POOneToOneMapping implements MappingPartObject {
	public POOneToOneMapping() {
	}

	public void createFromDatastore(InstanceManager oss, SQLSelectKey navKey,
			JDBCServiceProvider provider, SQLResultSet resultSet) {
		// Only inverse-relation bookkeeping happens here; the reference value itself is set by
		// createIQL.
		handleInverseRelation(oss, navKey, provider, resultSet);
	}

	public static void handleInverseRelation(InstanceManager oss,
			SQLSelectKey navKey, JDBCServiceProvider provider,
			SQLResultSet resultSet) {
		// The top field access of the navigation must carry a ReferenceMapping, otherwise the cast
		// throws ClassCastException.
		ReferenceMapping m = (ReferenceMapping) ((IQLFieldAccess) navKey
				.getNavigation().safePeek()).getIQLField();
		MappingService ms = provider.getMappingService();

		if (m.getInverseField() != null) {
			ClassMappingService cmsInverse = ms.getClassMapping(m
					.getSuccessorClass());
			Mapping mapInverse = cmsInverse.getMappingForAttribute(m
					.getInverseField());
			// Nothing is registered unless the inverse field exists on the successor class and
			// maps to a DirectReferenceMapping; then the navigation extended by that inverse field
			// gets the owner as its value and is linked to navKey as an additional navigation.
			if (mapInverse != null
					&& mapInverse instanceof DirectReferenceMapping) {
				IQLNavigation nav = resultSet.getIql().getFactory()
						.getNavigation(navKey.getNavigation(), mapInverse,
								false);
				SQLSelectKey selectKey = resultSet.getNavigationFactory()
						.getSelectKey(nav);
				resultSet.setValueIQL(selectKey, oss.getManagedInstance());
				resultSet.registerAdditionalNavigation(navKey, selectKey);
			}
		}
	}

	public void createIQL(InstanceManager oss, SQLSelectKey navKey,
			JDBCServiceProvider provider, SQLResultSet resultSet) {

		// A null raw row list means no rows were fetched for this reference, so the field is left
		// untouched.
		if (resultSet.getRrsList() == null)
			return;
		OneToOneMapping m = (OneToOneMapping) ((IQLFieldAccess) navKey
				.getNavigation().safePeek()).getIQLField();
		MappingService ms = provider.getMappingService();
		StateService ss = provider.getStateService();
		ResourceManager rm = provider.getResourceManager();
		CacheService cacheService = provider.getCacheService();
		IQLFactory iqlFactory = resultSet.getIql().getFactory();

		ClassMappingService cms = ms.getClassMapping(navKey.getNavigation()
				.getSuccessorClass());
		Class[] candidateClasses = MappingUtils.getSafeCandidateClasses(cms);

		PersistenceCapable parent = (PersistenceCapable) oss
				.getManagedInstance();

		Mapping[] pkMaps = cms.getMappingsForPrimaryKey();
		// cpk is true only for more than one primary-key mapping; buildTestOid then returns null,
		// so no test oid check is made for forward references.
		boolean cpk = (pkMaps != null && pkMaps.length > 1);

		Set candidates = new HashSet();
		for (int i = 0; i < candidateClasses.length; i++) {
			Class candidateClass = candidateClasses[i];

			// Each candidate class gets its own casted navigation and select key, so each class is
			// resolved independently against the same raw rows.
			IQLNavigation castedNavigation = iqlFactory.getNavigation(navKey
					.getNormalNavigation(), candidateClass);

			SQLSelectKey selectKey = resultSet.getNavigationFactory()
					.getSelectKey(castedNavigation);

			// modeFrim is passed as true, so a null raw reference value is read through
			// secureGetObjectId2.
			Object o = handleRawList(parent, candidateClass, resultSet
					.getRrsList(), m, cacheService, ss, ms, true, selectKey,
					cpk, resultSet, rm);

			if (D.debugIBO_DATASTORE_JDBC)
				D.debug("IBO.DATASTORE.JDBC", " result for class "
						+ candidateClass + " is " + o);

			if (o != null) {
				candidates.add(o);
			}
		}

		// Example: if two candidate classes each build an instance, each gets a test query; a
		// candidate whose query returns no row is removed from the set.
		if (candidates.size() > 1) {
			filterCandidates(candidates, navKey.getNavigation(), provider
					.getMappingService(), parent, provider, resultSet.getIql(),
					resultSet);
		}

		if (candidates.size() == 0) {
			return;
		}

		if (candidates.size() == 1) {
			resultSet.setValueIQL(navKey, candidates.iterator().next());
			return;
		}

		// Reached only when filtering still leaves two or more instances.
		throw new RuntimeException(
				"unexpected: found more than one candidates, but expected only one.");

	}

	private Object handleRawList(PersistenceCapable parent,
			Class candidateClass, ResultSetUtilities.RawResultSet rrs,
			OneToOneMapping mapping, CacheService cacheService,
			StateService ss, MappingService ms, boolean modeFrim,
			SQLSelectKey selectKey, boolean cpk, SQLResultSet resultSet,
			ResourceManager rm) {
		ClassMappingService cm = ms.getClassMapping(candidateClass);

		PersistenceCapable candidate = null;

		ResultSetUtilities rsu = new ResultSetUtilities(rm, ms, resultSet
				.getNavigationFactory());

		// Only the first raw row is consulted; baseRow keeps it so the parent's own primary-key
		// value can still be read after currentRow moves to the sub-row.
		ResultSetUtilities.RawResultRow currentRow = rrs.get(0);

		ResultSetUtilities.RawResultRow baseRow = currentRow;

		RowTreeItem rti = currentRow.get(mapping);

		// A missing tree item for this mapping means the row holds nothing for the reference, so
		// this candidate class yields no instance.
		if (rti == null)
			return null;

		Object value = rti.getValue();
		currentRow = rti.getSubMappings();

		ResultSetUtilities.RawResultRow currentRowWrapper = new ResultSetUtilities.RawResultRow(
				currentRow);
		ResultSetUtilities.RawResultSet currentRowSet = new ResultSetUtilities.RawResultSet();
		currentRowSet.add(currentRowWrapper);

		Object oid;

		Object testOid = null;
		boolean needTestOid = false;

		Object testObject = null;

		// With a null raw value no test oid is built, so the candidate is later accepted on its
		// oid alone.
		if (value == null) {
			if (modeFrim) {
				oid = rsu.secureGetObjectId2(currentRow, cm, false);
			} else {
				oid = rsu.secureGetObjectId(currentRow, cm, false);
			}
		} else {
			// We test the OID if either we have an inverse relation
			// or if the other class has multiple candidates
			if (mapping.isInverseRelation())
				needTestOid = true;

			if (!needTestOid) {
				Class userType = mapping.getUserFieldType();
				Class[] candidateClasses = MappingUtils
						.getSafeCandidateClasses(ms.getClassMapping(userType));

				// A test oid is also needed when isFrimMode reports true for the declared field
				// type and its candidate classes.
				if (MappingUtils.isFrimMode(userType, candidateClasses))
					needTestOid = true;
			}

			if (needTestOid) {
				// In an inverse relation the raw value is read as the parent's own oid string, so
				// the test oid is built with the parent's class mapping rather than the
				// candidate's.
				if (mapping.isInverseRelation()) {
					// eigene OID
					ClassMappingService cmSrc = ms.getClassMapping(parent);

					if (!(value instanceof String))
						value = value.toString();
					testOid = cmSrc.newObjectIdInstance((String) value);
					// The OID can be wrong as well, so the cached object
					// is checked too.
					needTestOid = true;
					// If that oid is not the parent's, it is rebuilt from the parent's single
					// primary-key value in baseRow; zero or several primary-key mappings throw.
					if (testOid != null
							&& !parent.jdoGetObjectId().equals(testOid)) {

						if (D.debugIBO_DATASTORE_JDBC)
							D.debug("IBO.DATASTORE.JDBC",
									" not matching oid. get another one.");
						Mapping[] pkMappings = cmSrc
								.getMappingsForPrimaryKey();
						if (pkMappings != null && pkMappings.length == 1) {
							RowTreeItem rti2 = baseRow.get(pkMappings[0]);
							Object value2 = rti2.getValue();
							testOid = buildTestOid(cmSrc, value2, cpk);
						} else {
							throw new RuntimeException(
									"primary key mapping configuration for "
											+ parent + " not supported");
						}
					}

					// The cached object for the test oid must be the parent; if it is another
					// object, the oid is rebuilt from the primary-key value as a string and loaded
					// through the persistence manager when not cached, and the object is dropped
					// unless it equals the parent.
					testObject = cacheService.get(testOid);
					if (testObject != null && !parent.equals(testObject)) {

						if (D.debugIBO_DATASTORE_JDBC)
							D.debug("IBO.DATASTORE.JDBC",
									" test object found in cache. parent doesn't match.");

						Mapping[] pkMappings = cmSrc
								.getMappingsForPrimaryKey();
						if (pkMappings != null && pkMappings.length == 1) {
							RowTreeItem rti2 = baseRow.get(pkMappings[0]);
							Object value2 = rti2.getValue();
							if (D.debugIBO_DATASTORE_JDBC)
								D.debug("IBO.DATASTORE.JDBC",
										" get another testOid.");

							if (value2 != null && !(value2 instanceof String))
								value2 = value2.toString();
							testOid = cmSrc.newObjectIdInstance((String) value2);

							testObject = cacheService.get(testOid);
							if (testObject == null) {
								if (D.debugIBO_DATASTORE_JDBC)
									D.debug("IBO.DATASTORE.JDBC",
											" test object not found.");
								testObject = parent.jdoGetPersistenceManager()
										.getObjectById(testOid, true);
								if (testObject != null
										&& !parent.equals(testObject)) {

									if (D.debugIBO_DATASTORE_JDBC)
										D.debug("IBO.DATASTORE.JDBC",
												" test object doesn't match.");

									testObject = null;
								}
							}
						} else {
							throw new RuntimeException(
									"primary key mapping configuration for "
											+ parent + " not supported");
						}
					} else if (testObject == null) {

						if (D.debugIBO_DATASTORE_JDBC)
							D.debug("IBO.DATASTORE.JDBC",
									" test object is null.");

						// A failing lookup counts as an invalid test oid: testObject becomes null,
						// so the later inverse check rejects the candidate.
						try {
							testObject = parent.jdoGetPersistenceManager()
									.getObjectById(testOid, true);

							if (testObject != null
									&& !parent.equals(testObject)) {

								if (D.debugIBO_DATASTORE_JDBC)
									D.debug("IBO.DATASTORE.JDBC",
											" test object doesn't match.");

								testObject = null;
							}
						} catch (Exception ex) {
							if (D.debugIBO_DATASTORE_JDBC) {
								D.debug("IBO.DATASTORE.JDBC",
										" wanted parent is "
												+ parent.jdoGetObjectId());
								D
										.debug("IBO.DATASTORE.JDBC",
												"testOID seems to be invalid. ignore it. - "
														+ testOid.toString());
							}
							testObject = null;
						}
					}

				} else {
					// For a forward reference the test oid is built from the raw foreign value
					// with the candidate's class mapping.
					testOid = buildTestOid(cm, value, cpk);
				}
			}

			// The reader of the candidate's object id depends on whether its class mapping
			// inherits fields.
			if (cm.isInheritFields()) {
				oid = rsu.secureGetObjectId2(currentRow, cm, false);
			} else {
				oid = rsu.secureGetObjectId(currentRow, cm, false);
			}
		}

		if (oid == null)
			return null;

		if (D.debugIBO_DATASTORE_JDBC)
			D.debug("IBO.DATASTORE.JDBC",
					" candidate is null. fetch from database.");
		candidate = resultSet.getObject(oid, currentRowSet, candidateClass,
				selectKey);

		if (candidate == null)
			return null;

		if (D.debugIBO_DATASTORE_JDBC)
			D.debug("IBO.DATASTORE.JDBC", " still with me?");

		// Test testOID if any
		if (testOid != null) {
			if (D.debugIBO_DATASTORE_JDBC)
				D.debug("IBO.DATASTORE.JDBC", " use testOid for testing");

			// A forward reference keeps the candidate only if its oid equals the test oid; an
			// inverse one requires the checked object and the test oid both to match the parent.
			if (!mapping.isInverseRelation()) {
				if (!testOid.equals(candidate.jdoGetObjectId())) {
					if (D.debugIBO_DATASTORE_JDBC)
						D.debug("IBO.DATASTORE.JDBC",
								" testOid doesn't match candidate's oid");

					return null;
				}
			} else {
				if (!parent.equals(testObject))
					return null;
				if (!testOid.equals(parent.jdoGetObjectId())) {
					return null;
				}
			}
		}

		// When the mapping names an inverse field, the candidate's field at that number is set to
		// the parent through its instance manager.
		if (mapping.getInverseField() != null) {
			if (D.debugIBO_DATASTORE_JDBC)
				D.debug("IBO.DATASTORE.JDBC", " update inverse field");
			ClassMappingService cmsInverse = ms.getClassMapping(candidate);
			Mapping mapInverse = cmsInverse.getMappingForAttribute(mapping
					.getInverseField());
			int invFN = mapInverse.getFieldNumber();
			ss.getInstanceManager(candidate.jdoGetObjectId()).setField(invFN,
					parent, false);
		}

		return candidate;
	}

	private Object buildTestOid(ClassMappingService cm, Object value, boolean cpk) {
		Object testOid;


		// Example: with two primary-key mappings cpk is true and null is returned, which skips the
		// test.
		if (cpk) { // only prepare testOid with normal PK!!!
			return null;
		}

		testOid = null;

		try
		{
			// The cast throws for any value that is not a String, such as a BigDecimal, and
			// control moves to the catch block below.
			testOid = cm.newObjectIdInstance((String) value);
			if (testOid != null) {
				String testValue = testOid.toString();
				// A blank string form means the value did not parse as an oid; it is retried as a
				// key string, so field number 0 and value "42" give "0=42#".
				if (testValue.trim().length() == 0) {
					// significant whitespace or no value received at all
					Mapping[] pkMappings = cm.getMappingsForPrimaryKey();
					if (pkMappings != null) {

						// Not supported
						if (pkMappings.length != 1)
							throw new RuntimeException(
									"Strange and unsupported primary keys count: "
											+ pkMappings.length);

						String testKey = pkMappings[0]
								.getFieldNumber() + "=" + (String) value + "#";
						testOid = cm.newObjectIdInstance(testKey);

					}

				}
			}
		}
		catch (Exception ex)
		{
			// set the key field of a new instance directly
			testOid = cm.newObjectIdInstance();
			Mapping[] pkMappings = cm.getMappingsForPrimaryKey();
			if (pkMappings != null) {

				// Not supported
				if (pkMappings.length != 1)
					throw new RuntimeException(
							"Strange and unsupported primary keys count: "
									+ pkMappings.length);

				Mapping am = pkMappings[0];

				// BigDecimal key values are set as Integer
				try {
					if (value instanceof BigDecimal) {
						// intValue truncates, so BigDecimal 42.9 is set as Integer 42.
						value = new Integer(((BigDecimal) value).intValue());
					}
					// DatastoreOID takes the key by field number; other oid classes get it by
					// reflection on the field with the mapping's field name.
					if (testOid instanceof com.norsanor.ibo.core.DatastoreOID) {
						((DatastoreOID) testOid).setKeyField(am
								.getFieldNumber(), value);
					} else {
						Field field = JDOUtilities.findField(
								testOid.getClass(), am.getFieldName());
						field.set(testOid, value);
					}
				} catch (Exception ex2) {
					// If the key cannot be set, null is returned and the caller performs no oid
					// test.
					testOid = null;
				}
			}
		}
		return testOid;
	}

	private void filterCandidates(Collection candidates, IQLNavigation iqlNav,
			MappingService ms, PersistenceCapable pc,
			JDBCServiceProvider provider, IQLQuery query, SQLResultSet resultSet) {
		// The set is changed through the iterator, which keeps the loop valid while candidates are
		// removed.
		Iterator iter = candidates.iterator();

		IQLFieldAccess fa = iqlNav.peek();
		while (iter.hasNext()) {
			Object o = iter.next();
			SQLTestStatement stmt = new SQLTestStatement(pc,
					(PersistenceCapable) o, ms, (OneToOneMapping) fa
							.getIQLField());

			// Each candidate's query runs on a connection for the source class mapping; the
			// finally block releases it on every iteration, even on failure.
			ResourceManager.ConnectionResult cnr = provider
					.acquireConnection(stmt.getSrcCms());
			try {
				Connection conn = cnr.getConnection();
				ResultSet result = null;

				result = provider.executeQuerySQL(conn, stmt.toSQL(), stmt
						.getParams(), stmt.getTypes(), stmt.getTables(), stmt
						.getFields(), stmt.getSrcCms().getDataSourceName());

				// An empty result means the candidate is not linked to the parent, so it is
				// removed.
				if (!result.next())
					iter.remove();

				result.close();

			} catch (Exception ex) {
				// a failing test query fails the load
				throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#3002]", ex, stmt.toSQL());
			} finally {
				provider.releaseConnection(cnr);
			}
		}
	}
}
