/*
 * Holds the per-query state used while raw JDBC rows are turned into objects and values. The
 * constructor pushes the initial raw row set onto a stack whose top is the current source, then
 * builds a model mapping each selected entity's select key to the navigations selected beneath it.
 * Mapping code then records values and missing navigations by select key. createLocalValue narrows
 * the rows to one mapping, lets its mapping part object compute a value and reads it back, while
 * checkCompleteLoad compares missing navigations with the model and throws when fetch groups stay
 * incomplete.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingFactory;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingPartObject;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ObjectBuilder;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultSetUtilities.RawResultRow;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultSetUtilities.RawResultSet;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.RowTreeItem;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.SQLResultSetDescriptor;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.state.InstanceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.jdo.spi.PersistenceCapable;

/**
 * 
 * Generical representation of a result set for navigations
 * 
 */
public class SQLResultSet {

    /**
     * Supplies the selected entities, their navigations and the fetch groups returned by
     * getFetchGroups.
     */
    private SQLResultSetDescriptor desc;

    private SQLSelectMap missing = new SQLSelectMap();

    /**
     * Maps select keys to built values. A key's presence here also stops its navigation from
     * counting as missing.
     */
    private SQLSelectMap values = new SQLSelectMap();

    private ObjectBuilder objectBuilder;

    /**
     * The top entry is the row set getRrsList returns. Every push needs a matching pop so that the
     * caller's rows are on top again.
     */
    private Stack rrsLists = new Stack();

    private IQL2SQLNavigationFactory navFactory;

    private IQLQuery iql;

    /**
     * Every key accepted while building the model, in order. Unlike the model lists it is not
     * deduplicated, so a key reached twice appears twice.
     */
    private List fields = new LinkedList();

    public SQLResultSet(SQLResultSetDescriptor desc, ObjectBuilder objectBuilder, RawResultSet rrsList, IQLQuery iql, IQL2SQLNavigationFactory navFactory) {

        this.desc = desc;
        this.objectBuilder = objectBuilder;
        this.navFactory = navFactory;
        this.iql = iql;
        rrsLists.push(rrsList);

        // Model building computes select keys through navFactory, so that field must be assigned
        // before this call.
        buildModel(desc);

    }

    /**
     * Returns null when the key is not an entity of the model, or when the descriptor gave the
     * entity no navigations.
     */
    public List getSelectedNavigations(SQLSelectKey selectKey) {

        return (List) model.get(selectKey);
    }

    private Set fullyLoadedNavigations = new HashSet();

    /**
     * Appends the child's navigation to the parent's model list and marks the child fully loaded.
     * Nothing happens, not even the marking, when either key is null or the parent has no model
     * list.
     */
    public void registerAdditionalNavigation(SQLSelectKey parent, SQLSelectKey child) {

        if (parent == null || child == null) {

            return;
        }

        List data = (List) model.get(parent);

        if (data == null) {

            return;

        }

        data.add(child.getNavigation());

        fullyLoadedNavigations.add(child);

    }

    public boolean isFullyLoadedNavigation(SQLSelectKey selectKey) {

        if (selectKey == null) {

            return false;

        }

        return fullyLoadedNavigations.contains(selectKey);
    }

    /**
     * A null or empty stored set is returned as stored. Otherwise a copy is filtered, so callers
     * may change the result without touching the stored set. For example, a stored set of two
     * navigations where one already has a value yields a one-element set.
     */
    public Set getMissingNavigations(SQLSelectKey selectKey) {

        Set look = (Set) missing.get(selectKey);

        if (look == null) {

            return look;

        }

        if (look.size() == 0) {

            return look;
        }

        final Set ret = new HashSet(look);

        if (ret.size() > 0) {

            Iterator iter = ret.iterator();

            // navigations with a value already set are no longer missing
            while (iter.hasNext()) {

                final IQLNavigation nav = (IQLNavigation) iter.next();

                SQLSelectKey navKey = navFactory.getSelectKey(nav);

                if (values.containsKey(navKey)) {

                    iter.remove();

                }
            }
        }

        return ret;
    }

    public void setMissingNavigations(SQLSelectKey selectKey, Set missingNavigations) {

        missing.put(selectKey, missingNavigations);
    }

    public Set getFetchGroups(SQLSelectKey selectKey) {

        return desc.getFetchGroups(selectKey);
    }

    public void setValueIQL(SQLSelectKey keyNav, Object value) {

        if (keyNav == null) {

            return;
        }

        // A later value for an equal key replaces the earlier one.
        values.put(keyNav, value);
    }

    public Object getValueIQL(SQLSelectKey keyNav) {

        if (keyNav == null) {

            return null;

        }
        return values.get(keyNav);

    }

    public ObjectBuilder getObjectBuilder() {

        return objectBuilder;
    }

    public IQLQuery getIql() {

        return iql;
    }

    public PersistenceCapable getObject(Object oid, RawResultSet rrs, Class baseClass, SQLSelectKey selectKey) {

        return objectBuilder.getObject(oid, rrs, baseClass, selectKey, this, false);
    }

    /**
     * Reads only the first row, taking the sub-mapping row of the item stored for the given
     * mapping.
     */
    private RawResultRow getSubMappings(RawResultSet rrsList, Mapping am) {

        RawResultRow rowMap = rrsList.get(0);

        RowTreeItem rti = rowMap.get(am);

        return rti.getSubMappings();
    }

    /**
     * Builds a one-row set that holds only the given field mapping's item.
     */
    private RawResultSet createLocalList(Mapping fieldMapping, RawResultRow subMappings) {

        RowTreeItem localRti = subMappings.get(fieldMapping);

        RawResultRow subRowMap = new RawResultRow();

        subRowMap.put(fieldMapping, localRti);

        RawResultSet localList = new RawResultSet();

        localList.add(subRowMap);

        return localList;
    }

    /**
     * Takes the base mapping from the top of the key's navigation and narrows the given result
     * set's current rows to the field mapping. It then computes the value under the key of the
     * navigation extended by that mapping. The value is stored in the given result set's values
     * and read back from there, so null comes back if the mapping part object stored nothing.
     */
    public Object createLocalValue(InstanceManager oss,
            SQLSelectKey navKey, JDBCServiceProvider provider, SQLResultSet resultSet,
            Mapping fieldMapping) {

        Mapping baseMapping = (Mapping) ((IQLFieldAccess) navKey.getNavigation().safePeek())
                .getIQLField();

        RawResultRow subMappings = getSubMappings(resultSet.getRrsList(), baseMapping);

        RawResultSet localList = resultSet.createLocalList(fieldMapping, subMappings);

        MappingFactory factory = MappingFactory.getInstance();

        MappingPartObject mpo = factory.getMappingPartObject(fieldMapping);

        IQLNavigation localNav = resultSet.getIql().getFactory().getNavigation(
                navKey.getNavigation(), fieldMapping, false);

        SQLSelectKey key = navFactory.getSelectKey(localNav);

        // build the value from the local rows only
        resultSet.pushRrsList(localList);

        mpo.createFromDatastore(oss, key, provider, resultSet);
        mpo.createIQL(oss, key, provider, resultSet);

        // Popping restores the caller's rows before the value is read; the read itself does not
        // depend on the stack.
        resultSet.popRrsList();

        return resultSet.getValueIQL(key);

    }

    public RawResultSet getRrsList() {

        // Stack.peek throws EmptyStackException if more pops than pushes have emptied the stack.
        return (RawResultSet) rrsLists.peek();
    }

    public IQL2SQLNavigationFactory getNavigationFactory() {

        return navFactory;
    }

    public void pushRrsList(RawResultSet list) {

        rrsLists.push(list);

    }

    public void popRrsList() {

        rrsLists.pop();

    }

    /**
     * With allowIncompleteFetchGroups true this never throws, because
     * calculateMissingFetchElements then reports no error.
     */
    public void checkCompleteLoad(SQLSelectKey selectKey, boolean allowIncompleteFetchGroups) {

        Map result = new HashMap();

        boolean error = calculateMissingFetchElements(selectKey, allowIncompleteFetchGroups, result);

        if (error) {

            throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#1041]",
                    new StringBuffer().append("The following elements were not loaded completely: ")
                            .append(result).toString());

        }

    }

    /**
     * Pops each missing navigation to get the navigation it is grouped under, drops groups whose
     * navigation is in the model list for selectKey, and reports the rest. If two missing
     * navigations pop to the same navigation P and P is not selected, result maps P's text to a
     * list of both texts and true is returned.
     */
    public boolean calculateMissingFetchElements(SQLSelectKey selectKey,
            boolean allowIncompleteFetchGroups, Map result) {

        Set missing = new HashSet();

        boolean error = false;

        Set missingNavigations = getMissingNavigations(selectKey);

        Map local = new HashMap();

        if (missingNavigations != null && missingNavigations.size() > 0) {

            Iterator iter = missingNavigations.iterator();

            while (iter.hasNext()) {

                IQLNavigation nav = (IQLNavigation) iter.next();

                IQLNavigation realNav = nav.pop();

                List items = (List) local.get(realNav);

                if (items == null) {

                    items = new LinkedList();

                    local.put(realNav, items);

                }

                items.add(nav.toString());

                missing.add(realNav);
            }
        }

        // Null when the key has no model entry, and then no group is removed.
        Collection selectedNavs = getSelectedNavigations(selectKey);

        if (missing != null && selectedNavs != null) {

            missing.removeAll(selectedNavs);

        }

        // The result is filled only on error. When incomplete groups are allowed it stays empty
        // even if groups remain.
        if (missing.size() > 0 && !allowIncompleteFetchGroups) {

            for (Iterator iter = missing.iterator(); iter.hasNext();) {

                IQLNavigation nav = (IQLNavigation) iter.next();

                List missingNavs = (List) local.get(nav);

                result.put(nav.toString(), missingNavs);

            }

            error = true;

        }

        return error;
    }

    /**
     * Maps an entity select key to the list of navigations selected beneath it; filled once by
     * buildModel.
     */
    private SQLSelectMap model = new SQLSelectMap();

    private void buildModel(SQLResultSetDescriptor desc) {

        Iterator iter = desc.getSelectedEntities().iterator();

        while (iter.hasNext()) {

            IQLNavigation nav = (IQLNavigation) iter.next();

            buildModelForEntity(desc, nav);

        }
    }

    /**
     * Each entity gets its own handled set, so duplicate removal applies within one entity only.
     * An entity whose descriptor returns no navigations is stored with a null list.
     */
    private void buildModelForEntity(SQLResultSetDescriptor desc, IQLNavigation nav) {

        List ret = null;

        List work = desc.getSelectedNavigations(nav);

        SQLSelectKey entityKey = navFactory.getSelectKey(nav);

        Set handled = new HashSet();

        ret = handleSelectedNavigations(ret, work, entityKey, handled);

        model.put(entityKey, ret);
    }

    private List handleSelectedNavigations(List ret, List work, SQLSelectKey entityKey, Set handled) {

        if (work != null) {

            if (ret == null) {

                ret = new ArrayList();

            }

            work = IQL2SQLSelectPartCompiler.getResolvedNavigations(work);

            Iterator innerIter = work.iterator();

            while (innerIter.hasNext()) {

                IQLNavigation selectNav = (IQLNavigation) innerIter.next();

                SQLSelectKey selectKey = navFactory.getSelectKey(selectNav);

                if (selectKey.equals(entityKey)) {

                    continue;

                }

                // Keeps navigations at least as long as the entity's real navigation: with an
                // entity navigation of size 2, a size 1 navigation is skipped while sizes 2 and 3
                // are kept. The list receives the key's real navigation, not selectNav itself.
                if (selectNav.size() >= entityKey.getNavigation().size()) {

                    if (!handled.contains(selectKey)) {

                        ret.add(selectKey.getNavigation());

                    }

                    handled.add(selectKey);

                    fields.add(selectKey);

                }

            }

        }
        return ret;
    }

    public SQLSelectKey[] getSelectedKeys() {

        return (SQLSelectKey[]) fields.toArray(new SQLSelectKey[0]);
    }

    /**
     * Wraps a HashMap so that null keys are ignored: put does nothing, get returns null and
     * containsKey returns false.
     */
    private static class SQLSelectMap {

        private Map realData = new HashMap();

        public boolean containsKey(SQLSelectKey key) {

            if (key == null) {

                return false;

            }

            return realData.containsKey(key);

        }

        public void put(SQLSelectKey key, Object value) {

            if (key == null) {

                return;

            }

            realData.put(key, value);
        }

        public Object get(SQLSelectKey key) {

            if (key == null) {

                return null;

            }

            return realData.get(key);
        }

        public String toString() {

            return realData.toString();
        }

    }
}
