/*
 * Turns changes to a one-to-many relation into SQL updates on the element rows, and adds the
 * relation's joins, ordering and map keys to select queries. On write, onInsert diffs the
 * collection against its original, or against an empty list for a new owner. It then points each
 * added element's foreign key column at the owner's key and writes null there for each removed
 * element, using cached update statements shared through StatementCache. findRealAddressTableName
 * picks which table in an element's class hierarchy carries that column, onUpdate runs the same
 * path as onInsert, and onDelete adds nothing.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.impl.server.datastore.CollectionUtilities;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryOrderElement;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryOrderParser;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOrderBySegment;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.IQL2SQLNavigationFactory;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.JoinUtilities;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectQuery;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.jdbc.impl.OneToManyMapping;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.StateService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jdo.JDODataStoreException;
import javax.jdo.spi.PersistenceCapable;

public class PDOneToManyMapping extends AbstractPDReferenceMapping {

	/**
	 * Returns the table whose foreign key column is updated for the element. That is the given
	 * table when the element is null or has no class mapping, the element class's default table
	 * when it inherits fields or counts as an abstract child, and otherwise the table of the
	 * superclass found below. For example, if B extends A, B does not inherit fields and A does
	 * with default table A_TAB, the result is A_TAB.
	 */
	private String findRealAddressTableName(MappingService ms,
			PersistenceCapable objAddress, String realTableName)
			throws JDODataStoreException {
		String tableName = realTableName;
		if (objAddress != null) {
			ClassMappingService refCMS = ms.getClassMapping(objAddress);
			if (refCMS != null) {
				if (!refCMS.isInheritFields()
						&& !MappingUtils.isAbstractFrimChild(ms, refCMS
								.getBaseClass(), refCMS
								.getPersistenceCapableClass())) {
					// use the table of the nearest superclass that inherits fields
					String tmpTableName = null;
					ClassMappingService xcms;
					// The walk stops at the first superclass that inherits fields; if none does,
					// tmpTableName stays null and the caller's table is kept.
					for (Class c = refCMS.getPersistenceCapableSuperClass(); c != null; c = xcms
							.getPersistenceCapableSuperClass()) {
						xcms = ms.getClassMapping(c);
						if (xcms.isInheritFields()) {
							tmpTableName = xcms.getDefaultTable();
							break;
						}
					}
					if (tmpTableName != null) {
						tableName = tmpTableName;
					}
					return tableName;
				}
				tableName = refCMS.getDefaultTable();
			}
		}
		return tableName;
	}

	/**
	 * Adds no statements, so deleting the owner writes nothing for the element rows through this
	 * mapping.
	 */
	public void onDelete(MappingService ms, StateService ss,
			StatementCache stmtCache, PersistenceCapable pc, Mapping mapping) {
	}

	/**
	 * Serves both new and existing owners: the diff against the original field decides which
	 * elements gain the owner's key and which lose it.
	 */
	public void onInsert(MappingService ms, StateService ss,
			InstanceManager im, StatementCache stmtCache, Mapping mapping) {
		PersistenceCapable pc = (PersistenceCapable) im.getManagedInstance();
		OneToManyMapping m = (OneToManyMapping) mapping;
		testNullValue(mapping, im.getField(m.getFieldNumber(), false));
		Map deletedElements = new HashMap();
		Map insertedElements = new HashMap();
		// A new owner has no original collection, so the current one is diffed against an empty
		// list.
		if (pc.jdoIsNew()) {
			CollectionUtilities.getCollectionDifferences(Collections.EMPTY_LIST,
					im.getField(m.getFieldNumber(), false), deletedElements,
					insertedElements);
		} else {
			CollectionUtilities.getCollectionDifferences(im
					.getOriginalField(m.getFieldNumber(), false), im.getField(
					m.getFieldNumber(), false), deletedElements,
					insertedElements);
		}
		ClassMappingService cms = ms.getClassMapping(pc);
		OneToManyMapping.OneToManyReference[] refArray = m.getReferences();
		for (int i = 0; i < refArray.length; i++) {
			String fieldName = refArray[i].getFromField();
			// The reference's from-column is resolved to the owner's mapped field, whose current
			// value becomes the foreign key written to each added element.
			Mapping keyMapPerson = cms.getMappingForDatabaseField(fieldName);
			Object keyPerson = ss.getInstanceManager(pc.jdoGetObjectId())
					.getField(keyMapPerson.getFieldNumber(), false);
			Iterator it = insertedElements.values().iterator();
			while (it.hasNext()) {
				PersistenceCapable objAddress = (PersistenceCapable) it.next();
				// Transient elements get no update statement; only persistent ones have a row that
				// can point at the owner.
				if (!objAddress.jdoIsPersistent()) {
					continue;
				}
				String tableName = refArray[i].getToTable();
				// The element's runtime class can change the table, so the table is resolved per
				// element rather than once per reference.
				tableName = findRealAddressTableName(ms, objAddress, tableName);
				CachedStatement ust = stmtCache.getUpdateStatement(ms
						.getClassMapping(objAddress), objAddress, tableName);
				FieldSegment fs = new FieldSegment(m, tableName, refArray[i]
						.getToField(), keyPerson, refArray[i].getSQLType());
				ust.addField(fs);
			}
			// Removed elements are detached by writing null into the same foreign key column, not
			// by deleting their rows.
			it = deletedElements.values().iterator();
			while (it.hasNext()) {
				PersistenceCapable objAddress = (PersistenceCapable) it.next();
				if (!objAddress.jdoIsPersistent()) {
					continue;
				}
				String tableName = refArray[i].getToTable();
				tableName = findRealAddressTableName(ms, objAddress, tableName);
				CachedStatement ust = stmtCache.getUpdateStatement(ms
						.getClassMapping(objAddress), objAddress, tableName);
				FieldSegment fs = new FieldSegment(m, tableName,
						refArray[i].getToField(), null, refArray[i].getSQLType());
				ust.addField(fs);
			}
			// With a key mapping the field holds a Map: each entry's key is stored into the
			// element's key field and then written through that field's database mapping part.
			// This block sits inside the reference loop, so it runs once for every reference.
			Mapping keyMapping = m.getKeyMapping();
			if (keyMapping != null) {
				Map value = (Map) im.getField(m.getFieldNumber(), false);
				if (value != null) {
					Iterator iter = value.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						Object key = entry.getKey();
						PersistenceCapable item = (PersistenceCapable) entry
								.getValue();
						// Transient and deleted items are skipped, so no key is written for rows
						// that do not exist or are being removed.
						if (!item.jdoIsPersistent()) {
							continue;
						}
						if (item.jdoIsDeleted()) {
							continue;
						}
						InstanceManager local = ss.getInstanceManager(item
								.jdoGetObjectId());
						local.setField(keyMapping.getFieldNumber(), key, false);
						MappingPartDatabase mp = MappingFactory.getInstance()
								.getMappingPartDatabase(keyMapping);
						// A new element gets its key written as part of its insert, an existing
						// one through an update.
						if (item.jdoIsNew()) {
							if (mp != null) {
								mp.onInsert(ms, ss, local, stmtCache,
										keyMapping);
							}
						} else {
							if (mp != null) {
								mp.onUpdate(ms, ss, local, stmtCache,
										keyMapping);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds to the select the join for this navigation, an ORDER BY segment for each element of the
	 * mapping's ordering string, and, for a map-valued relation, a selected column for the key
	 * field in each candidate class.
	 */
	public void onSelect(SQLSelectQuery selectQuery, SQLSelectKey selectKey) {
		MappingService ms = (MappingService) selectQuery
				.getIntermediateQuery().getNamingService().getService(
						"MANAGER_MAPPING");
		OneToManyMapping m = (OneToManyMapping) super.getMapping(selectKey);
		boolean isAllowNull = selectKey.getNavigation().isAllowNull();
		Class successor = selectKey.getNavigation().getSuccessorClass();
		ClassMappingService successorCMS = ms.getClassMapping(successor);
		IQLFactory iqlFactory = selectQuery.getIntermediateQuery().getIQL()
				.getFactory();
		IQL2SQLNavigationFactory navFact = selectQuery.getIntermediateQuery()
				.getSQLNavigationFactory();
		JoinUtilities.onJoin(selectQuery.getIntermediateQuery(), navFact
				.getJoinKeyForNavigation(selectKey), ms);
		// part ordering
		if (m.getOrdering() != null) {
			// Each parsed element is resolved against the successor class by its bare name first,
			// and only then renamed with the relation field as prefix. For a field addresses
			// ordered on name, the element becomes addresses.name. Renaming before the lookup
			// would make the attribute lookup use the prefixed name.
			QueryOrderParser qop = new QueryOrderParser();
			QueryOrderElement[] oeArray = qop.execute(m.getOrdering());
			for (int i = 0; i < oeArray.length; i++) {
				Mapping am = successorCMS.getMappingForAttribute(oeArray[i]
						.getFieldName());
				QueryOrderElement order = oeArray[i];
				IQLNavigation nav = iqlFactory.getNavigation(selectKey
						.getNavigation(), am, false);
				String fieldName = m.getFieldName() + "."
						+ oeArray[i].getFieldName();
				oeArray[i].setFieldName(fieldName);
				IQLOrderBySegment seg = new IQLOrderBySegment(order
						.getOrderMode(), order.isSynthetic(), nav, isAllowNull);
				selectQuery.getIntermediateQuery().getIQL().getOrderByPart()
						.addOrderBySegment(seg);
			}
		}
		Mapping keyMapping = m.getKeyMapping();
		if (keyMapping != null) {
			// The successor's own mapping for the key's field number only gates the block. The key
			// is then selected through each candidate class's mapping of that same field number,
			// so each class contributes its own column.
			Mapping workMapping = successorCMS.getMappingForFieldNumber(keyMapping.getFieldNumber());
			if (workMapping != null) {
				List allCandidateClasses = Arrays.asList(MappingUtils
						.getCandidateClasses_False(successorCMS));
				Iterator iter = allCandidateClasses.iterator();
				while (iter.hasNext()) {
					Class realClass = (Class) iter.next();
					ClassMappingService realCms = ms.getClassMapping(realClass);
					Mapping realMapping = realCms
							.getMappingForFieldNumber(keyMapping
									.getFieldNumber());
					IQLNavigation nav = iqlFactory.getNavigation(selectKey
							.getNavigation(), realMapping, false);
					selectQuery.selectNavigation(selectQuery
							.getIntermediateQuery().getSQLNavigationFactory()
							.getSelectKey(nav));
				}
			}
		}
	}

	/**
	 * Delegates to onInsert, which already diffs against the original collection for owners that
	 * are not new; the debug line runs only when the JDBC mapping debug flag is set.
	 */
	public void onUpdate(MappingService ms, StateService ss,
			InstanceManager im, StatementCache stmtCache, Mapping mapping) {
		if (D.debugIBO_MAPPING_JDBC) {
			PersistenceCapable pc = (PersistenceCapable) im
					.getManagedInstance();
			D.debug("IBO.MAPPING.JDBC", "call to onInsert(7) for "
					+ mapping + " / " + pc + " / " + pc.jdoGetObjectId());
		}
		onInsert(ms, ss, im, stmtCache, mapping);
	}

}
