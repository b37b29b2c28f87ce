/*
 * Writes and reads a many-to-many relation through a lookup table that holds one row per link
 * between an owner and an element. Writes work from the difference between the collection's
 * original and current contents: new elements get an insert row built from the owner's key columns
 * and the element's key columns, and removed elements get a delete row filtered on the same
 * columns. When the relation has a key mapping, the map key of each current entry is also written
 * into the element's own key field. Selection joins the lookup table, can add ORDER BY segments
 * from the mapping's ordering, and selects the key field on every candidate class.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.MiscFilterSegment;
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
import com.norsanor.ibo.mapping.DatastoreMapping;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.jdbc.impl.ManyToManyMapping;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.StateService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jdo.spi.PersistenceCapable;

public class PDManyToManyMapping extends AbstractPDReferenceMapping {

  private static final boolean DEBUG_MISSING_PK = false;

  /**
   * Joins through the lookup table for this navigation, then can append ordering and key-field
   * selections to the same intermediate query.
   */
  public void onSelect(SQLSelectQuery selectQuery, SQLSelectKey selectKey) {
    // Prepare
    MappingService ms = (MappingService) selectQuery.getIntermediateQuery().getNamingService().getService("MANAGER_MAPPING");
    ManyToManyMapping m = (ManyToManyMapping) super.getMapping(selectKey);
    boolean isAllowNull = selectKey.getNavigation().isAllowNull();

    // Get the information concerning the successor
    Class successor = selectKey.getNavigation().getSuccessorClass();
    ClassMappingService successorCMS = ms.getClassMapping(successor);

    // Prepare join
    IQL2SQLNavigationFactory navFact = selectQuery.getIntermediateQuery().getSQLNavigationFactory();

    // The join must be registered before any navigation below goes through the successor, because
    // the order-by and key selections refer to the joined tables.
    JoinUtilities.onJoin(selectQuery.getIntermediateQuery(), navFact.getJoinKeyForNavigation(selectKey), ms);

    // Two cases: either we have to deliver an ordered list or the
    // persistence capable classes are rather free to decide on the
    // sorting. If we do not have to take care, we only join the persistence
    // capable object

    IQLFactory iqlFactory = selectQuery.getIntermediateQuery().getIQL().getFactory();

    // Test for ordering and a successor class without persistence capable superclass
    if (m.getOrdering() != null && successorCMS.getPersistenceCapableSuperClass() == null) {
      // Deliver an ordered list.
      QueryOrderParser qop = new QueryOrderParser();
      // The ordering string is parsed into one element per sort field, and each one becomes an IQL
      // order-by segment below.
      QueryOrderElement[] oeArray = qop.execute(m.getOrdering());

      // Deliver data for the ordering.
      for (int i = 0; i < oeArray.length; i++) {
        // The attribute is looked up on the successor by the unprefixed field name, before the
        // element is renamed below.
        Mapping am = successorCMS.getMappingForAttribute(oeArray[i].getFieldName());
        QueryOrderElement order = oeArray[i];

        // The navigation is built from the element mapping here, so the owner-prefixed name set on
        // the element next does not change which column this segment sorts on.
        IQLNavigation nav = iqlFactory.getNavigation(selectKey.getNavigation(), am, false);

        // Fix source field to be usable by IQL
        String fieldName = m.getFieldName() + "." + oeArray[i].getFieldName();
        oeArray[i].setFieldName(fieldName);
        // Null handling for the sort follows the select key's own navigation, so an outer-joinable
        // relation keeps nullable sort columns.
        IQLOrderBySegment seg = new IQLOrderBySegment(order.getOrderMode(), order.isSynthetic(), nav, isAllowNull);
        selectQuery.getIntermediateQuery().getIQL().getOrderByPart().addOrderBySegment(seg);
      }
    }

    // A key mapping marks a relation whose elements carry their own map key, which must be read
    // back along with them.
    Mapping keyMapping = m.getKeyMapping();
    if (keyMapping != null) {
      Mapping workMapping = successorCMS.getMappingForFieldNumber(keyMapping.getFieldNumber());
      if (workMapping != null) {
        // Each candidate class may map the key field number differently, so the key is selected
        // once per class through that class's own mapping.
        List allCandidateClasses = Arrays.asList(MappingUtils.getCandidateClasses_False(successorCMS));

        Iterator iter = allCandidateClasses.iterator();
        while (iter.hasNext()) {
          Class realClass = (Class) iter.next();
          ClassMappingService realCms = ms.getClassMapping(realClass);
          Mapping realMapping = realCms.getMappingForFieldNumber(keyMapping.getFieldNumber());
          selectQuery.getIntermediateQuery().selectNavigation(navFact.getSelectKey(iqlFactory.getNavigation(selectKey.getNavigation(), realMapping, false)));
        }
      }
    }
  }

  /**
   * Runs for both new and changed owners, because onUpdate delegates here.
   */
  public void onInsert(MappingService ms, StateService ss, InstanceManager im, StatementCache stmtCache, Mapping mapping) {
    // Prepare
    ManyToManyMapping m = (ManyToManyMapping) mapping;
    PersistenceCapable pc = (PersistenceCapable) im.getManagedInstance();

    // The null check runs on the current field value before the deleted-state check, so it applies
    // even to an owner that is about to be dropped.
    testNullValue(mapping, im.getField(m.getFieldNumber(), false));

    // Determine what has happened.
    Map deletedElements = new HashMap();
    Map insertedElements = new HashMap();
    // A deleted owner's links are removed by onDelete, so no rows are written for it here.
    if (pc.jdoIsDeleted()) {
      return;
    }
    // For a new owner the current collection is compared with an empty list, so every element
    // lands in insertedElements; for example three current elements give three insert rows and no
    // deletes.
    if (pc.jdoIsNew()) {
      // Deliver inserted elements.
      CollectionUtilities.getCollectionDifferences(Collections.EMPTY_LIST, im.getField(m.getFieldNumber(), false), deletedElements, insertedElements);
    } else {
      // Deliver inserted and deleted elements.
      CollectionUtilities.getCollectionDifferences(im.getOriginalField(m.getFieldNumber(), false), im.getField(m.getFieldNumber(), false), deletedElements, insertedElements);
    }

    // cm describes the owner's class and cmTo the declared element type; each is used to find the
    // database field mappings for its side's key columns.
    ClassMappingService cm = ms.getClassMapping(pc.getClass());
    ClassMappingService cmTo = ms.getClassMapping(m.getElementType());
    ManyToManyMapping.ManyToManyReference ref = m.getReference();
    String looTable = ref.getLookupTable();

    // Insert elements
    for (Iterator it = insertedElements.values().iterator(); it.hasNext();) {
      PersistenceCapable objAddress = (PersistenceCapable) it.next();
      // Each inserted element gets its own statement on the lookup table, holding the owner's key
      // columns and then the element's key columns.
      CachedStatement ust = new CachedStatement(ms.getClassMapping(objAddress), objAddress, looTable);
      ManyToManyMapping.FieldReference[] fieldRef = ref.getSourceFieldReferences();
      for (int i = 0; i < fieldRef.length; i++) {
        // In source references, getSourceField names the owner's database field and
        // getDestinationField names the lookup table column it is written to.
        DatastoreMapping keyMapPerson = cm.getMappingForDatabaseField(fieldRef[i].getSourceField());
        Object keyPerson = ss.getInstanceManager(pc.jdoGetObjectId()).getField(keyMapPerson.getFieldNumber(), false);

        FieldSegment fs = new FieldSegment(m, looTable, fieldRef[i].getDestinationField(), keyPerson, fieldRef[i].getSQLType());
        ust.addField(fs);
      }
      fieldRef = ref.getDestinationFieldReferences();
      for (int i = 0; i < fieldRef.length; i++) {
        // In destination references the roles swap: getDestinationField names the element's
        // database field and getSourceField names the lookup table column.
        DatastoreMapping keyMapAddress = cmTo.getMappingForDatabaseField(fieldRef[i].getDestinationField());
        Object keyAddress = ss.getInstanceManager(objAddress.jdoGetObjectId()).getField(keyMapAddress.getFieldNumber(), false);

        FieldSegment fs = new FieldSegment(m, looTable, fieldRef[i].getSourceField(), keyAddress, fieldRef[i].getSQLType());
        ust.addField(fs);
      }
      // A lookup row has no primary key of its own, so the statement is built from the field
      // segments alone.
      ust.setUsePrimaryKey(false);
      stmtCache.addUniqueInsertStatement(ust);
    }

    // Delete elements
    for (Iterator it = deletedElements.values().iterator(); it.hasNext();) {
      PersistenceCapable objAddress = (PersistenceCapable) it.next();
      List filterSegments = buildFilterSegmentsForDelete(ss, pc, m, cm, cmTo, ref, objAddress);
      // An identical delete for the same lookup table and filters may already be cached, and only
      // one is queued for each link.
      CachedStatement ust = stmtCache.findUniqueDeleteStatement(looTable, filterSegments);
      if (ust == null) {
        ust = new CachedStatement(ms.getClassMapping(objAddress), objAddress, looTable);
        Iterator fsIterator = filterSegments.iterator();
        while (fsIterator.hasNext()) {
          ust.addFilter((FilterSegment) fsIterator.next());
        }
        stmtCache.addUniqueDeleteStatement(ust);
      }
    }

    // Insert keys / update keys
    Mapping keyMapping = m.getKeyMapping();
    if (keyMapping != null) {
      // A key mapping implies that the relation field holds a Map from key to element.
      Map value = (Map) im.getField(m.getFieldNumber(), false);

      // Insert referenced objects of the map
      if (value != null) {
        Iterator iter2 = value.entrySet().iterator();
        while (iter2.hasNext()) {
          Map.Entry entry = (Map.Entry) iter2.next();
          Object key = entry.getKey();
          PersistenceCapable item = (PersistenceCapable) entry.getValue();
          // Transient or deleted values are skipped because no instance manager state is written
          // for them here.
          if (!item.jdoIsPersistent() || item.jdoIsDeleted()) {
            continue;
          }

          InstanceManager local = ss.getInstanceManager(item.jdoGetObjectId());
          // The map key is written into the element's key field before that field's mapping part
          // builds its statement, so the statement picks up the key.
          local.setField(keyMapping.getFieldNumber(), key, false);

          // Determine mapping for key field
          MappingPartDatabase mp = MappingFactory.getInstance().getMappingPartDatabase(keyMapping);

          // A new element gets the key field as part of its insert, while an existing element gets
          // it through an update.
          if (item.jdoIsNew()) {
            if (mp != null) {
              mp.onInsert(ms, ss, local, stmtCache, keyMapping);
            }
          } else {
            if (mp != null) {
              mp.onUpdate(ms, ss, local, stmtCache, keyMapping);
            }
          }
        }
      }
    }
  }

  /**
   * Builds the equality filters that identify one lookup row, with the owner's key columns first
   * and then the element's.
   */
  private List buildFilterSegmentsForDelete(StateService ss, PersistenceCapable pc, ManyToManyMapping m, ClassMappingService cm, ClassMappingService cmTo, ManyToManyMapping.ManyToManyReference ref, PersistenceCapable objAddress) {
    // The initial capacity fits one source and one destination column; a two-column owner key with
    // a one-column element key simply grows the list to three segments.
    List filterSegments = new ArrayList(2);

    // WHERE source_id = ? AND destination_id = ?

    // source_id
    ManyToManyMapping.FieldReference[] srcFieldRef = ref.getSourceFieldReferences();
    for (int i = 0; i < srcFieldRef.length; i++) {
      DatastoreMapping keyMapPerson = cm.getMappingForDatabaseField(srcFieldRef[i].getSourceField());
      Object keyPerson = ss.getInstanceManager(pc.jdoGetObjectId()).getField(keyMapPerson.getFieldNumber(), false);
      filterSegments.add(new MiscFilterSegment(m, srcFieldRef[i].getDestinationField(), "=", keyPerson, srcFieldRef[i].getSQLType()));
    }

    // destination_id
    ManyToManyMapping.FieldReference[] dstFieldRef = ref.getDestinationFieldReferences();
    for (int i = 0; i < dstFieldRef.length; i++) {
      DatastoreMapping keyMapAddress = cmTo.getMappingForDatabaseField(dstFieldRef[i].getDestinationField());
      Object keyAddress = ss.getInstanceManager(objAddress.jdoGetObjectId()).getField(keyMapAddress.getFieldNumber(), false);

      filterSegments.add(new MiscFilterSegment(m, dstFieldRef[i].getSourceField(), "=", keyAddress, dstFieldRef[i].getSQLType()));
    }
    return filterSegments;
  }

  public void onUpdate(MappingService ms, StateService ss, InstanceManager im, StatementCache stmtCache, Mapping mapping) {
    // Same handling as onInsert: the collection differences drive inserts and deletes.
    onInsert(ms, ss, im, stmtCache, mapping);
  }

  /**
   * Removes every lookup row owned by this instance, whatever elements it held, by filtering only
   * on the owner's key columns.
   */
  public void onDelete(MappingService ms, StateService ss, StatementCache stmtCache, PersistenceCapable pc, Mapping mapping) {
    ManyToManyMapping m = (ManyToManyMapping) mapping;
    ClassMappingService cm = ms.getClassMapping(pc.getClass());
    ManyToManyMapping.ManyToManyReference ref = m.getReference();
    String looTable = ref.getLookupTable();

    // Delete all lookup table rows referencing this instance
    CachedStatement ust = new CachedStatement(cm, pc, looTable);
    ManyToManyMapping.FieldReference[] fieldRef = ref.getSourceFieldReferences();
    for (int i = 0; i < fieldRef.length; i++) {
      DatastoreMapping keyMapPerson = cm.getMappingForDatabaseField(fieldRef[i].getSourceField());
      Object keyPerson = ss.getInstanceManager(pc.jdoGetObjectId()).getField(keyMapPerson.getFieldNumber(), false);

      FilterSegment fis = new MiscFilterSegment(m, fieldRef[i].getDestinationField(), " = ", keyPerson, fieldRef[i].getSQLType());
      ust.addFilter(fis);
    }
    // Number of affected rows is not known in advance
    ust.setUpdateCount(-2);
    // Rows are matched by the owner-key filters rather than by a primary key.
    ust.setUsePrimaryKey(false);
    stmtCache.addUniqueDeleteStatement(ust);
  }
}
