/*
 * Turns the select part of an IQL query into SQL select state. Root entity navigations come from
 * the candidate classes of the from-part base class. IQLSelectPartCompiler then drives a visitor
 * that collects, per candidate entity, the field navigations passing the join-depth, collection,
 * fetch-hint and join-validity checks. Applied fetch groups are re-keyed by SQLSelectKey and
 * stored in the result set descriptor. Collected entities are sorted, deduplicated by select key,
 * moved onto allow-null parents where needed, and registered on the intermediate query with their
 * join navigations, field navigations and table relations. A final sorted pass then selects each
 * distinct navigation key once.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingUtils;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.SQLResultSetDescriptor;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroup;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroupElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.util.IQLSelectPartCompiler;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.CollectionMapping;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ReferenceMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Compiles select clause.
 * <p/>
 * The given jdbc result set descriptor will be filled with the fetch groups and select items. The
 * intermediate query will get select entities, joins and navigations.
 * 
 */
public class IQL2SQLSelectPartCompiler {

    /**
     * Read from the system property each time a compiler is constructed, since the field is per
     * instance. Boolean.valueOf yields true only for the text "true" in any case, so an unset
     * property keeps the collection-on-path check in checkSelectConditions active.
     */
    private final boolean ALLOW_NESTED_FETCHGROUPS = Boolean.valueOf(
        System.getProperty("com.norsanor.ibo.ENABLE_NESTED_DFG", "false")).booleanValue();

    /**
     * Supplies class mappings for candidate class lookups and is passed to JoinUtilities when
     * judging reference joins.
     */
    private MappingService mappingService;
    /**
     * Factory given to the constructor; used for select keys of ignored navigations and when
     * re-keying fetch groups, while compile otherwise uses the query's own navigation factory.
     */
    private IQL2SQLNavigationFactory navFact;

    /**
     * Visitor used to discover the navigation paths to be selected.
     * <p/>
     * Collects selected entities and navigation paths.
     */
    private class IQL2SQLSelectPartVisitor implements IQLSelectPartCompiler.IQLSelectPartVisitor {
        
        /**
         * Maps the select key of each entity navigation to the union of field navigations chosen
         * for it across all candidates; filled in endCandidate, so navigations that resolve to one
         * key share one set.
         */
        private Map<SQLSelectKey, Set> navigations = new HashMap();

        /**
         * Tells compile that a reference navigation had no usable candidate class, so its select
         * is kept in the final pass even though no entity was registered under its key.
         */
        public boolean isIgnoredNavigation(SQLSelectKey key) {
            return ignoredNavigations.contains(key);
        }

        /**
         * A null key, or a key with no selected navigations, gives null, which
         * getResolvedNavigations turns into an empty list.
         */
        private Set getSelectedNavigations(SQLSelectKey key) {
            if (key == null) {
                return null;
            }
            return navigations.get(key);
        }
        
        /**
         * Every entity navigation seen in any candidate, kept across candidates;
         * getResolvedEntities later dedupes them by select key.
         */
        private Set<IQLNavigation> entities = new HashSet<IQLNavigation>();
        /**
         * Select keys of reference navigations for which select found no candidate class.
         */
        private Set<SQLSelectKey> ignoredNavigations = new HashSet();

        private Set<IQLNavigation> getSelectedEntities() {
            return entities;
        }

        /**
         * The candidate last begun or selected from; select compares against it to spot a switch
         * to another candidate.
         */
        private IQLNavigation currentCandidate = null;

        /**
         * Per-candidate entity navigations, cleared in endCandidate; as a TreeSet on
         * navigationComparator, two navigations comparing as 0 count as one entry.
         */
        private Set selectedEntities = new TreeSet<IQLNavigation>(navigationComparator);
        /**
         * Per-candidate map from an entity navigation to the sorted set of its selectable field
         * navigations; cleared in endCandidate.
         */
        private Map selectedNavigations = new HashMap();
        private Set missingNavigations = new HashSet();
        private IQLQuery iqlQuery;
        private IntermediateQuery intermediateQuery;

        public IQL2SQLSelectPartVisitor(IQLQuery iqlQuery,
                IntermediateQuery intermediateQuery) {
            this.iqlQuery = iqlQuery;
            this.intermediateQuery = intermediateQuery;
        }

        /**
         * The candidate is itself a navigation; it becomes current and is recorded as a selected
         * entity, and returning true lets the visit go on.
         */
        public boolean beginCandidate(IQLNavigation candidateNavigation, Object candidate) {
            currentCandidate = (IQLNavigation) candidate;

            selectedEntities.add(candidate);
            return true;
         }

        public void endCandidate(IQLNavigation candidateNavigation, Object candidate) {
            // Moves the per-candidate results into the lasting state. Every entity is kept in
            // entities, and its selectable navigations, if any, are merged into the set stored
            // under its select key, so entities without navigations are still remembered.
            Iterator it1 = selectedEntities.iterator();
            while (it1.hasNext()) {
                IQLNavigation entityNavigation = (IQLNavigation) it1.next();
                SQLSelectKey selectKey = 
                        this.intermediateQuery.getSQLNavigationFactory().getSelectKey(entityNavigation);
                this.entities.add(entityNavigation);
                Set navigationsToSelect = (Set) selectedNavigations.get(entityNavigation);
                if (navigationsToSelect == null || navigationsToSelect.size() <= 0) {
                    continue;
                }
                Set localSet = navigations.get(selectKey);
                if (localSet == null) {
                    localSet = new HashSet();
                    navigations.put(selectKey, localSet);
                }
                Iterator it2 = navigationsToSelect.iterator();
                while (it2.hasNext()) {
                    IQLNavigation navigation =  (IQLNavigation) it2.next();
                    localSet.add(navigation);                        
                }
            }
            // Clearing here lets the next candidate start with empty per-candidate state.
            selectedEntities.clear();
            selectedNavigations.clear();
            missingNavigations.clear();
        }

        public Collection select(Object candidate, IQLNavigation navigation) {
            Collection result = null;
            // A candidate not announced through beginCandidate becomes current here and is
            // recorded as an entity too.
            if (!candidate.equals(currentCandidate)) {
                currentCandidate = (IQLNavigation) candidate;
                selectedEntities.add(candidate);
            }

            IQLNavigationElement element = navigation.safePeek();
            Class elementSuccessor = element.getSuccessorClass();
            // The navigation counts as cast when its last element names a successor class that
            // differs from the navigation's own successor class, e.g. an element typed Base on a
            // navigation cast to Sub.
            boolean isCasted = (elementSuccessor != null)
                    && (!elementSuccessor.equals(navigation.getSuccessorClass()));

            boolean isSelectable = checkSelectConditions(navigation);

            if (!isSelectable || isCasted) {
                missingNavigations.add(navigation);
            }

            if (isSelectable) {
                // Rebuilds the navigation from its parent and last element with the element's own
                // successor class, so a cast navigation is stored in its uncast form.
                IQLNavigation navigationToSelect = iqlQuery.getFactory().getNavigation(
                        navigation.pop(), element, elementSuccessor);
                SortedSet navigationSet = (SortedSet) selectedNavigations
                        .get((IQLNavigation) candidate);
                if (navigationSet == null) {
                    navigationSet = new TreeSet(navigationComparator);
                    selectedNavigations.put((IQLNavigation) candidate, navigationSet);
                }

                navigationSet.add(navigationToSelect);

                // Only references produce new entity navigations; for plain fields and collections
                // the method returns null.
                if ((element instanceof IQLFieldAccess)
                        && (((IQLFieldAccess) element).getIQLField() instanceof ReferenceMapping)) {
                    ClassMappingService cms = mappingService
                            .getClassMapping(navigationToSelect.getSuccessorClass());
                    // Each candidate class of the referenced type gets its own entity navigation.
                    // With one class it is always used; with several, only those the navigation
                    // factory reports persistent instances for. E.g. classes A and B where only B
                    // has instances give one navigation, to B.
                    Class[] candidateEntities = MappingUtils.getSafeCandidateClasses(cms);
                    result = new LinkedList();
                    boolean found = false;
                    for (int i = 0; i < candidateEntities.length; i++) {
                        Class candidateEntity = candidateEntities[i];
                        if (candidateEntities.length != 1 && 
                                !(this.intermediateQuery.getSQLNavigationFactory()
                                        .findPersistentInstancesForCandidateClass(candidateEntity)))
                            continue;
                        IQLNavigation entityNavigation = iqlQuery.getFactory().getNavigation(
                                navigationToSelect, candidateEntity);
                        result.add(entityNavigation);
                        selectedEntities.add(entityNavigation);
                        found = true;
                    }
                    // With no candidate class left, the reference key is marked ignored; compile
                    // later lets such a key through its final reference filter.
                    if (!found) {
                        this.ignoredNavigations.add(navFact.getSelectKey(navigationToSelect));
                    }
                }

            }
            return result;
        }

        /**
         * A null candidate stands for the query root, whose type is the from-part base class.
         */
        public Class getCandidateType(Object o) {
            if (o == null) {
                return iqlQuery.getFromPart().getBaseClass();
            }
            return ((IQLNavigation) o).getSuccessorClass();
        }

        /**
         * Fetch groups and their elements are accepted without extra work; these four hooks return
         * true or do nothing.
         */
        public boolean beginFetchGroup(IQLNavigation candidateNavigation, Object candidate,
                IQLFetchGroup fetchGroup) {
            return true;
        }

        public boolean beginFetchGroupElement(IQLNavigation candidateNavigation, Object candidate,
                IQLFetchGroupElement fetchGroupEntry) {
            return true;
        }

        public void endFetchGroup(IQLNavigation candidateNavigation, Object candidate,
                IQLFetchGroup fetchGroup) {
        }

        public void endFetchGroupElement(IQLNavigation candidateNavigation, Object candidate,
                IQLFetchGroupElement fetchGroupEntry) {
        }

        /**
         * Decides whether a field navigation may appear in the select list. With no query
         * configuration every navigation passes. Otherwise a field-access last element is checked
         * in order against join depth, collections on the path, the collection fetch hint and join
         * validity.
         */
        public boolean checkSelectConditions(IQLNavigation navigation) {
            IQLNavigation baseNavigation = navigation.pop();
            IQLNavigationElement element = navigation.safePeek();
            boolean isAllowNull = navigation.isAllowNull();

            if (element instanceof IQLFieldAccess) {
                IQLField field = ((IQLFieldAccess) element).getIQLField();
                QueryConfiguration conf = intermediateQuery.getQueryConfiguration();
                if (conf != null) {
                    int maxJoinDepth = conf.getMaximumJoinDepth();

                    // baseNavigation is the navigation without its last element, so with a maximum
                    // join depth of 2 a reference reached after two steps is dropped, since
                    // selecting it would need a third join.
                    if (((baseNavigation.size() == maxJoinDepth) && (field instanceof ReferenceMapping))) {
                        /*
                         * we reached maximum join depth and current element is a reference
                         * mapping: ignore element in select part
                         */
                        return false;
                    }

                    // Only references below the root are checked; the walk pops elements from the
                    // full navigation down to empty, so a collection mapping anywhere along the
                    // way excludes the reference.
                    if (!ALLOW_NESTED_FETCHGROUPS
                            && (field instanceof ReferenceMapping)
                            && (baseNavigation.size() > 0)) {
                        /*
                         * if a collection is found on the navigation path, the navigation is not
                         * selected.
                         */

                        IQLNavigation currentNavigation = navigation;
                        while (currentNavigation.size() > 0) {
                            IQLNavigationElement parentElement = currentNavigation.safePeek();
                            if (parentElement instanceof IQLFieldAccess) {
                                IQLField iqlField = ((IQLFieldAccess) parentElement).getIQLField();
                                if (iqlField instanceof CollectionMapping) {
                                    return false;
                                }
                            }
                            currentNavigation = currentNavigation.pop();

                        }
                    }

                    // With the separate-collections fetch hint, collections are never joined into
                    // this select.
                    if ((field instanceof CollectionMapping)
                            && (conf.getFetchHint() == ConfigurationService.FETCHHINT_SEPARATECOLLECTIONS)) {
                        /*
                         * CollectionMapping: with fetch hint 2 ignore element in select part
                         */

                        return false;
                    }

                    // isAllowNull of the navigation is passed on, so the join check can depend on
                    // whether the join may yield null.
                    if ((field instanceof ReferenceMapping)) {
                        ReferenceMapping refM = (ReferenceMapping) field;
                        if (!JoinUtilities.isValidJoin(refM, isAllowNull, mappingService,
                                intermediateQuery)) {
                            return false; // not a valid join
                        }

                    }
                }
            }
            return true;
        }
    }

    /**
     * Static ordering shared by the visitor's TreeSets. Shorter navigations sort first. At equal
     * length an empty navigation precedes a field access, primary-key fields precede others,
     * non-reference fields precede references, lower field numbers come first, and a superclass
     * successor precedes its subclass. Any other pair compares as 0.
     */
    private static Comparator navigationComparator = new Comparator() {

        /*
         * comparator
         * - first compare by length -> smallest elements first
         * - then by element type, primary keys, references, field number and class
         */
        public int compare(Object o1,
                           Object o2) {
            // Example: x.id against x.name, both of length 2, with id a primary key, gives -1, so
            // x.id sorts first.
            IQLNavigation n1 = (IQLNavigation) o1;
            IQLNavigation n2 = (IQLNavigation) o2;
            
            int size1 = n1.size();
            int size2 = n2.size();
            
            // Sizes are small counts, so their difference gives the sign directly.
            if (size1 != size2) {
                return size1 - size2;
            }
            
            // For equal sizes only the last elements decide; differing parents do not affect the
            // result.
            IQLNavigationElement e1 = n1.safePeek();
            IQLNavigationElement e2 = n2.safePeek();
            
            int typePriority1 = getTypePriority(e1);
            int typePriority2 = getTypePriority(e2);
            
            if (typePriority1 != typePriority2) {
                return typePriority1 - typePriority2;
            }
            
            // A non-null element reaches here only as a field access, since getTypePriority throws
            // for other types and equal priorities make both elements field accesses.
            if (e1 instanceof IQLFieldAccess) {
                IQLFieldAccess fa1 = (IQLFieldAccess) e1;
                IQLFieldAccess fa2 = (IQLFieldAccess) e2;
                
                IQLField f1 = fa1.getIQLField();
                IQLField f2 = fa2.getIQLField();
                
                if (f1.isPrimaryKey() && !f2.isPrimaryKey()) {
                    /* 1st priority order: PK */
                    return -1;
                }
                if (!f1.isPrimaryKey() && f2.isPrimaryKey()) {
                    /* 1st priority order: PK */
                    return 1;
                }
                
                if (f1 instanceof ReferenceMapping && !(f2 instanceof ReferenceMapping)){
                    /* 2nd priority order: FK */
                    return 1;
                }
                if (!(f1 instanceof ReferenceMapping) && f2 instanceof ReferenceMapping){
                    /* 2nd priority order: FK */
                    return -1;
                }

                if (f1 instanceof ReferenceMapping && !(f2 instanceof ReferenceMapping)){
                    return 1;
                }
                
                // With equal primary-key and reference status, field numbers decide, lower first.
                int fn1 = f1.getFieldNumber();
                int fn2 = f2.getFieldNumber();
                
                if (fn1 != fn2){
                    return fn1 - fn2;
                }
                
                /* class order: superclasses before subclasses */
                
                Class successor1 = n1.getSuccessorClass();
                Class successor2 = n2.getSuccessorClass();
                // Equal or unrelated successor classes fall through to 0.
                if (successor1 == null || !successor1.equals(successor2)) {
                    if (successor1 != null && successor1.isAssignableFrom(successor2)) {
                        return -1;
                    }
                    if (successor2 != null && successor2.isAssignableFrom(successor1)) {
                        return 1;
                    }
                }
            }
            return 0;
        }
        
        // An empty navigation has no last element and ranks 0; a field access ranks 1. Any other
        // element type throws, so every navigation compared must be built from field accesses.
        private int getTypePriority(IQLNavigationElement e){
            if (e == null){
                return 0;
            }
            if (e instanceof IQLFieldAccess){
                return 1;
            }
            throw new RuntimeException("unknown navigatiom element type " + e.getClass().getName());
        }
    };
    
    
    /**
     * Holds the mapping service and a navigation factory; each compile call builds a fresh
     * visitor, so no select state carries over between queries.
     */
    public IQL2SQLSelectPartCompiler(MappingService mappingService, IQL2SQLNavigationFactory navFact) {
        this.mappingService = mappingService;
        this.navFact = navFact;

    }

    /**
     * Compiles the select clause.
     * <p/>
     * The given jdbc result set descriptor will be filled with the fetch groups and select items.
     * The intermediate query will get select entities, joins and navigations.
     * 
     * @param iqlQuery the IQL query to use
     * @param intermediateQuery the intermediate query to fill up with select items
     */
    public void compile(IQLQuery iqlQuery,
                        IntermediateQuery intermediateQuery) {
        IQLSelectPartCompiler iqlSelectPartCompiler = new IQLSelectPartCompiler();

        SQLResultSetDescriptor resultSetDescriptor = intermediateQuery.getResultSetDescriptor();
        IQL2SQLSelectPartVisitor selectPartVisitor = new IQL2SQLSelectPartVisitor(iqlQuery,
            intermediateQuery);

        List rootCandidates = new LinkedList();

        // The root gets one entity navigation per candidate class of the base class, filtered as
        // references are in select: a single class is always used.
        Class[] candidateEntities = MappingUtils.getSafeCandidateClasses(mappingService
                .getClassMapping(iqlQuery.getFromPart().getBaseClass()));

        IQLNavigation rootNavigation = iqlQuery.getFromPart().getBaseNavigation();
                                                    
        for (int i = 0; i < candidateEntities.length; i++) {
            Class candidateEntity = candidateEntities[i];
            
            if (candidateEntities.length != 1 && 
                    !(intermediateQuery.getSQLNavigationFactory()
                    .findPersistentInstancesForCandidateClass(candidateEntity)))
                continue;

            IQLNavigation entityNavigation = iqlQuery.getFactory().getNavigation(
                    rootNavigation, candidateEntity);
            rootCandidates.add(entityNavigation);
        }
        // The visitor fills its state during this call; the returned map links candidate
        // navigations to the fetch groups applied to them.
        Map appliedFetchGroups = iqlSelectPartCompiler.compile(iqlQuery.getSelectPart(),
                selectPartVisitor, rootCandidates);
        Map data = new HashMap();

        // Fetch groups are re-keyed from navigations to select keys, so the descriptor can look
        // them up by key.
        Iterator fetchIter = appliedFetchGroups.entrySet().iterator();

        while (fetchIter.hasNext()) {
            Map.Entry entry = (Map.Entry) fetchIter.next();
            IQLNavigation nav = (IQLNavigation) entry.getKey();
            SQLSelectKey selectKey = this.navFact.getSelectKey(nav);
            data.put(selectKey, entry.getValue());
        }

        resultSetDescriptor.setFetchGroups(data);

        // Entities arrive sorted and deduplicated by select key; the loop below finds a parent in
        // joins only when that parent was handled earlier.
        List orderedEntities = getResolvedEntities(intermediateQuery, selectPartVisitor);

        Map joins = new HashMap();
        List resolvedNavigations = new LinkedList();
        // This local factory shadows the field; from here on, select keys come from the query's
        // factory.
        IQL2SQLNavigationFactory navFact = intermediateQuery
                .getSQLNavigationFactory();
        Set entities = new HashSet();

        Iterator entityIter = orderedEntities.iterator();
        while (entityIter.hasNext()) {
            IQLNavigation entity = (IQLNavigation) entityIter.next();

            SQLSelectKey selectKey = intermediateQuery.getSQLNavigationFactory().getSelectKey(entity);
            // The entity is recorded under its original key before any rebuild, so later children
            // still find it as a parent.
            joins.put(selectKey, entity);
            List orderedNavigations = getResolvedNavigations(selectPartVisitor
                    .getSelectedNavigations(selectKey));

            // A non-null-allowing entity under an already joined allow-null parent is rebuilt on
            // top of that parent, with each of its navigations, so they follow the parent's
            // allow-null path. E.g. for a.b where a allows null, a.b is rebuilt from the stored a
            // and its last element.
            if ((entity.size() > 0) && (!entity.isAllowNull())) {
                // check if we already have an entry in joins with parent-elements
                IQLNavigation parent = (IQLNavigation) joins.get(intermediateQuery
                        .getSQLNavigationFactory().getSelectKey(entity.pop()));
                if ((parent != null) && (parent.isAllowNull())) {
                    IQLFactory fact = iqlQuery.getFactory();
                    // rebuild the entity and its navigations on top of the allow-null parent
                    IQLNavigation newEntity = fact.getNavigation(parent, entity.safePeek(), entity
                            .safePeek().getSuccessorClass());
                    List newItems = new LinkedList();
                    Iterator iter = orderedNavigations.iterator();
                    while (iter.hasNext()) {
                        IQLNavigation oldNav = (IQLNavigation) iter.next();
                        IQLNavigation newNav = fact.getNavigation(newEntity, oldNav.safePeek(), oldNav
                                .safePeek().getSuccessorClass());
                        newItems.add(newNav);
                    }
                    entity = newEntity;
                    orderedNavigations = newItems;
                }
            }

            // The entity navigation itself is queued for selection, and its key is recorded among
            // the keys the final reference filter accepts.
            resolvedNavigations.add(entity);
            intermediateQuery.selectEntity(entity);
            SQLSelectKey xselectKey = intermediateQuery.getSQLNavigationFactory().getSelectKey(entity);
            entities.add(xselectKey);
            
            // For a non-root entity the navigation of its join key is queued too, and its key is
            // accepted in the final reference filter.
            if (entity.size() > 0){
                SQLJoinKey joinKey = intermediateQuery.getSQLNavigationFactory().getJoinKeyForNavigation(selectKey);
                entities.add(intermediateQuery.getSQLNavigationFactory().getSelectKey(joinKey.getNavigation()));
                resolvedNavigations.add(joinKey.getNavigation());
            }

            Iterator iter = orderedNavigations.iterator();
            while (iter.hasNext()) {
                    IQLNavigation nav = (IQLNavigation) iter.next();
                    SQLSelectKey key = navFact.getSelectKey(nav);
                    resolvedNavigations.add(key.getNavigation());
            }
            
            // Table relations are inserted for every ordered entity, using the navigations the
            // result set descriptor holds for it; this runs on each pass of the outer loop.
            Iterator it = orderedEntities.iterator();
            while (it.hasNext()) {
                IQLNavigation entityNavigation = (IQLNavigation) it.next();
                List selectedNavigations = resultSetDescriptor.getSelectedNavigations(entityNavigation);
                List selectedKeyNavigations = resultSetDescriptor.getSelectedKeyNavigations(entityNavigation);
                intermediateQuery.insertTableRelations(entityNavigation, selectedKeyNavigations, selectedNavigations);
            }
            
        }

        // Sorting before the pass below decides which navigation is kept when several share a
        // select key: the first one wins.
        Collections.sort(resolvedNavigations, new NavigationComparator());

        Set selected = new HashSet();

        Iterator iter = resolvedNavigations.iterator();
        while (iter.hasNext()) {
            IQLNavigation nav = (IQLNavigation) iter.next();
            SQLSelectKey key = navFact.getSelectKey(nav);
         
            if (selected.contains(key)){
                continue;
            }
            
            // A non-root navigation whose join part is a reference is selected only when its key
            // belongs to a registered entity or join, or was marked ignored by the visitor; other
            // references are skipped.
            if (nav.size() > 0){
                Mapping m = JoinUtilities.getJoinPart(nav);
                if (m instanceof ReferenceMapping) {
                    if (!entities.contains(key) && !selectPartVisitor.isIgnoredNavigation(key)) {
                        continue;
                    }
                }
            }
            
            intermediateQuery.selectNavigation(key);
            selected.add(key);
        }

    }

    /**
     * Returns the given navigations together with their allow-null parent navigations, sorted.
     * 
     * @param selectedNavigations of selected navigations.
     * @return the sorted list of navigations.
     */
    public static List getResolvedNavigations(Collection selectedNavigations) {
        // Adds the allow-null proper prefixes of each navigation of length two or more, so parents
        // joined with null are selected as well. E.g. a.b.c checks a.b and then a, adding
        // whichever allows null; the empty root is never added. Prefixes shared by several
        // navigations can be added more than once.
        List orderedNavigations = null;
        if (selectedNavigations == null) {
            orderedNavigations = new ArrayList();
        } else {
            orderedNavigations = new ArrayList(selectedNavigations);
            List synthetic = new ArrayList();
            Iterator iter = orderedNavigations.iterator();
            while (iter.hasNext()) {
                IQLNavigation nav = (IQLNavigation) iter.next();
                if (nav.size() < 2) {
                    continue;
                }
                IQLNavigation work = nav.pop();
                while (work.size() != 0) {
                    if (work.isAllowNull()) {
                        synthetic.add(work);
                    }
                    work = work.pop();
                }
            }
            orderedNavigations.addAll(synthetic);
            Collections.sort(orderedNavigations, new NavigationComparator());

        }
        return orderedNavigations;
    }

    /**
     * Copies the visitor's entities, sorts them and keeps only the first navigation per select
     * key, removing later ones with the same key in sorted order.
     */
    private List getResolvedEntities(IntermediateQuery intermediateQuery,
            IQL2SQLSelectPartVisitor selectPartVisitor) {
        List orderedEntities = null;
        orderedEntities = new ArrayList(selectPartVisitor.getSelectedEntities());
        Collections.sort(orderedEntities, new NavigationComparator());

        Set cached = new HashSet();
        Iterator iter = orderedEntities.iterator();
        while (iter.hasNext()) {
            IQLNavigation nav = (IQLNavigation) iter.next();
            SQLSelectKey key = intermediateQuery.getSQLNavigationFactory()
                    .getSelectKey(nav);
            // Iterator.remove drops the current element from the list that is returned.
            if (!cached.contains(key)) {
                cached.add(key);
            } else {
                iter.remove();
            }
        }
        return orderedEntities;
    }
}
