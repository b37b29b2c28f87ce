/*
 * Writes one-to-one relations as foreign key values and adds their joins and ordering to select
 * queries. When this side owns the relation, the key is a column of the owner's table, filled from
 * a field of the target. On the inverse side the owner's key is written into a column of the
 * target's row instead, and onUpdate also writes null into that column on a replaced target.
 * Statements come from the shared StatementCache, so several mappings can add columns to the same
 * cached insert or update statement, and onDelete adds nothing.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryOrderElement;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryOrderParser;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOrderBySegment;
import com.norsanor.ibo.core.services.impl.server.query.memory.ReflectionUtils;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.IQL2SQLNavigationFactory;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.JoinUtilities;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectQuery;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ReferenceMapping;
import com.norsanor.ibo.mapping.jdbc.impl.OneToOneMapping;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.StateService;

import javax.jdo.spi.PersistenceCapable;

public class PDOneToOneMapping extends AbstractPDReferenceMapping {

	/**
	 * Uses the same join and ordering steps as the one-to-many mapping. The navigation is joined
	 * first, then each element of the ordering string is resolved against the successor class by
	 * its bare name before being renamed with the relation field as prefix.
	 */
	public void onSelect(SQLSelectQuery selectQuery, SQLSelectKey selectKey) {
		MappingService ms = (MappingService) selectQuery
				.getIntermediateQuery().getNamingService().getService(
						"MANAGER_MAPPING");
		OneToOneMapping m = (OneToOneMapping) super.getMapping(selectKey);
		boolean isAllowNull = selectKey.getNavigation().isAllowNull();
		Class successor = selectKey.getNavigation().getSuccessorClass();
		ClassMappingService successorCMS = ms.getClassMapping(successor);
		IQL2SQLNavigationFactory navFact = selectQuery.getIntermediateQuery()
				.getSQLNavigationFactory();
		JoinUtilities.onJoin(selectQuery.getIntermediateQuery(), navFact
				.getJoinKeyForNavigation(selectKey), ms);
		IQLFactory iqlFactory = selectQuery.getIntermediateQuery().getIQL()
				.getFactory();
		// part ordering
		if (m.getOrdering() != null) {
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
	}

	/**
	 * For each reference, decides which side's row gets the foreign key and whether a segment is
	 * written at all. The target's field for the referenced column is looked up only on the owning
	 * side. Any exception in that lookup leaves referencedField null, which later writes a null
	 * value.
	 */
	public void onInsert(MappingService ms, StateService ss,
			InstanceManager im, StatementCache stmtCache, Mapping mapping) {
		OneToOneMapping m = (OneToOneMapping) mapping;
		PersistenceCapable pc = (PersistenceCapable) im.getManagedInstance();
		PersistenceCapable targetValue = null;
		Object ofs = im.getField(m.getFieldNumber(), false);
		if (ofs != null) {
			targetValue = (PersistenceCapable) ofs;
		}
		testNullValue(m, targetValue);
		OneToOneMapping.OneToOneReference[] refArray = m.getReferences();
		for (int i = 0; i < refArray.length; i++) {
			String tableName = refArray[i].getFromTable();
			String refFieldName = refArray[i].getToField();
			ClassMappingService cms = ms.getClassMapping(pc);
			Mapping referencedField = null;
			if (targetValue != null) {
				if (!m.isInverseRelation()) {
					ClassMappingService cm = ms.getClassMapping(targetValue);
					try {
						referencedField = cm
								.getMappingForDatabaseField(refFieldName);
						// Only non-negative field numbers are passed to jdoProvideField; the value
						// itself is read later through the target's instance manager.
						if (referencedField.getFieldNumber() > -1) {
							targetValue.jdoProvideField(referencedField
									.getFieldNumber());
						}
					} catch (Exception ex) {
						referencedField = null;
					}
				}
			}
			// Cleared when the target's field named as inverse is a one-to-one mapping marked
			// inverse and not dirty on the target. The cleared flag then suppresses both the
			// owning-side and the inverse-side write below.
			boolean insertIsNeeded = true;
			if (targetValue != null && m.getInverseField() != null) {
				ClassMappingService cmsInverse = ms.getClassMapping(targetValue);
				Mapping mapInverse = cmsInverse.getMappingForAttribute(m
						.getInverseField());
				if (mapInverse != null) {
					int invFN = mapInverse.getFieldNumber();
					if (!ss.getInstanceManager(targetValue.jdoGetObjectId())
							.isDirty(invFN)
							&& (mapInverse instanceof OneToOneMapping)) {
						ReferenceMapping rm = (ReferenceMapping) mapInverse;
						if (rm.isInverseRelation()) {
							insertIsNeeded = false;
						}
					}
				}
			}
			if (!m.isInverseRelation()) {
				CachedStatement csmt = stmtCache
						.findInsertStatement(pc, tableName);
				// If a cached insert for the owner's table already holds the from-column, the
				// column is not added a second time.
				if (csmt != null
						&& csmt.getFieldMap()
								.get(refArray[i].getFromField()) != null) {
					insertIsNeeded = false;
				}
				if (insertIsNeeded) {
					CachedStatement localStmt = stmtCache.getInsertStatement(
							ms.getClassMapping(pc), pc, tableName);
					// With no target, or no resolved referenced field, the column is inserted as
					// null.
					Object value = null;
					if (targetValue != null) {
						if (referencedField != null) {
							value = ss.getInstanceManager(
									targetValue.jdoGetObjectId()).getField(
									referencedField.getFieldNumber(), false);
						}
					}
					FieldSegment fs = new FieldSegment(m, tableName, refArray[i]
							.getFromField(), value, refArray[i].getSQLType());
					localStmt.addField(fs);
				}
			} else {
				// On the inverse side the column belongs to the target's row, so the target's
				// default table replaces the reference's to-table when its class inherits fields.
				if (targetValue != null) {
					ClassMappingService cm = ms.getClassMapping(targetValue
							.getClass());
					if (insertIsNeeded) {
						String srcTable = refArray[i].getToTable();
						String srcField = refArray[i].getToField();
						String destTable = refArray[i].getFromTable();
						if (cm.isInheritFields()) {
							srcTable = cm.getDefaultTable();
						}
						String destField = refArray[i].getFromField();
						Mapping am = null;
						// The owner's field is looked up by table and column first. If that
						// throws, a lookup by column alone is tried, and am stays null when that
						// also yields nothing.
						try {
							am = cms.getMappingForDatabaseField(destTable,
									destField);
						} catch (Exception ex) {
							am = null;
							Mapping am2 = cms
									.getMappingForDatabaseField(destField);
							if (am2 != null) {
								am = am2;
							}
						}
						CachedStatement localStmt;
						// A target that already exists is updated; a new one gets the column added
						// to its pending insert.
						if (!targetValue.jdoIsNew()) {
							localStmt = stmtCache.getUpdateStatement(cm,
									targetValue, srcTable);
						} else {
							localStmt = stmtCache.getInsertStatement(cm,
									targetValue, srcTable);
						}
						// The value written into the target's to-column is read from the owner
						// through the mapping found above.
						Object value = ReflectionUtils.getContentByJDO(pc, am);
						FieldSegment fs = new FieldSegment(m, srcTable,
								srcField, value, refArray[i].getSQLType());
						localStmt.addField(fs);
					}
				}
			}
		}
	}

	/**
	 * Unlike onInsert, no inverse-field or existing-statement check is made. Each reference always
	 * yields a segment on the owning side, and on the inverse side one for a current target and
	 * one for a replaced target.
	 */
	public void onUpdate(MappingService ms, StateService ss,
			InstanceManager im, StatementCache stmtCache, Mapping mapping) {
		OneToOneMapping m = (OneToOneMapping) mapping;
		PersistenceCapable pc = (PersistenceCapable) im.getManagedInstance();
		PersistenceCapable targetValue = null;
		PersistenceCapable oldValue = null;
		targetValue = (PersistenceCapable) im.getField(m.getFieldNumber(), false);
		oldValue = (PersistenceCapable) im.getOriginalField(m.getFieldNumber(), false);
		testNullValue(m, targetValue);
		OneToOneMapping.OneToOneReference[] refArray = m.getReferences();
		for (int i = 0; i < refArray.length; i++) {
			if (!m.isInverseRelation()) {
				CachedStatement localStmt = stmtCache.getUpdateStatement(ms
						.getClassMapping(pc), pc, refArray[i].getFromTable());
				// A null target leaves value null, so the update clears the owner's foreign key
				// column.
				Object value = null;
				if (targetValue != null) {
					// The referenced field is resolved through the class mapping of the declared
					// field type, whereas onInsert uses the target's runtime class.
					ClassMappingService cm = ms.getClassMapping(m
							.getUserFieldType());
					Mapping referencedField = cm
							.getMappingForDatabaseField(refArray[i].getToField());
					if (referencedField.getFieldNumber() > -1) {
						targetValue.jdoProvideField(referencedField
								.getFieldNumber());
					}
					// This reads the current value of the referenced field.
					value = ss
							.getInstanceManager(targetValue.jdoGetObjectId())
							.getField(referencedField.getFieldNumber(),
									false);
				}
				FieldSegment fs = new FieldSegment(m,
						refArray[i].getFromTable(), refArray[i].getFromField(),
						value, refArray[i].getSQLType());
				localStmt.addField(fs);
			} else {
				// The owner's own field, mapped to the from-column, supplies the value that the
				// target's to-column receives.
				if (targetValue != null) {
					ClassMappingService cms = ms.getClassMapping(pc);
					String changeField = refArray[i].getFromField();
					String changeTable = refArray[i].getFromTable();
					Mapping thisMapping = cms.getMappingForDatabaseField(
							changeTable, changeField);
					String[] v = MappingUtils.calculateRealTableAndField(
							changeTable, changeField, ms, cms, false);
					changeField = v[1];
					Object value = ss
							.getInstanceManager(pc.jdoGetObjectId()).getField(
									thisMapping.getFieldNumber(), false);
					String refField = refArray[i].getToField();
					String refTable = refArray[i].getToTable();
					ClassMappingService workCms = ms.getClassMapping(targetValue);
					// As in onInsert, a target class that inherits fields holds the column in its
					// default table.
					if (workCms.isInheritFields()) {
						refTable = workCms.getDefaultTable();
					}
					CachedStatement localStmt = stmtCache.getUpdateStatement(
							ms.getClassMapping(targetValue), targetValue,
							refTable);
					FieldSegment fs = new FieldSegment(m, refTable, refField,
							value, refArray[i].getSQLType());
					localStmt.addField(fs);
				}
				// Any previous target other than the current one gets its foreign key column set
				// to null, in a segment added after the new target's segment.
				if (oldValue != null && oldValue != targetValue) {
					// The comparison is by reference, so the old instance is cleared only when it
					// is a different object from the current target.
					String refField = refArray[i].getToField();
					String refTable = refArray[i].getToTable();
					ClassMappingService workCms = ms.getClassMapping(oldValue);
					if (workCms.isInheritFields()) {
						refTable = workCms.getDefaultTable();
					}
					CachedStatement localStmt = stmtCache.getUpdateStatement(
							ms.getClassMapping(oldValue), oldValue, refTable);
					FieldSegment fs = new FieldSegment(m, refTable, refField,
							null, refArray[i].getSQLType());
					localStmt.addField(fs);
				}
			}
		}
	}

	/**
	 * No statements are added when the owner is deleted.
	 */
	public void onDelete(MappingService ms, StateService ss,
			StatementCache stmtCache, PersistenceCapable pc, Mapping mapping) {
	}

}
