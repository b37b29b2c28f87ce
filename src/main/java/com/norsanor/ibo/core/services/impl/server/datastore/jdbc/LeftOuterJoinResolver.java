/*
 * Turns a query's left-outer-join filter segments into join descriptions and a list of remaining
 * tables for SQL generation. prepare wraps the caller's segment collection without copying it, so
 * every removal or addition made here also changes that collection. It maps aliases to tables and,
 * when aliasing is on, gives fresh aliases to left-join source tables shared across stacks. It
 * then builds a Node tree keyed by navigation stack under the query's base stack. createJoins
 * groups the left-join segments per stack into JoinParts and removes them from the segment list,
 * buildLocalChanges keeps the tables no join uses, and mergeJoins folds child joins into their
 * parents; getJoins and getLocalTables expose the results after prepare.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegmentList;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.datastore.jdbc.ReferenceFilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.SQLFilterSegment;
import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLJoin;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;

import java.util.ArrayList;
import java.util.Arrays;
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
import java.util.StringTokenizer;

public class LeftOuterJoinResolver
{
    public LeftOuterJoinResolver (MappingService _ms, ClassMappingService _cms, IntermediateQuery iql)
    {
        ms = _ms;
        this.iql = iql;
    }

    /**
     * Used only when a source table gets a new alias, to read the primary key mappings of the
     * source class.
     */
    private MappingService ms;
    /**
     * Reset at the start of each prepare; holds the stack-to-node tree while preparing and the
     * join parts at the end.
     */
    private Joins joins = new Joins ();
    /**
     * Reset in prepare; after prepare its list holds the "table alias" entries that no join part
     * uses.
     */
    private Tables localTables = new Tables ();
    /**
     * Wraps the collection passed to prepare, so changes made through it land in the caller's
     * collection; null until prepare runs.
     */
    private FilterSegments filterSegments;
    /**
     * Supplies the base class, the base navigation and the SQL navigation factory used for entity
     * and relation lookups.
     */
    private IntermediateQuery iql;

    /**
     * @return Returns the localTables.
     */
    public Tables getLocalTables ()
    {
        return localTables;
    }

    /**
     * @return Returns the joins.
     */
    public Joins getJoins ()
    {
        return joins;
    }

    /**
     * One LEFT JOIN chain for one navigation stack: its ordered segments, the "table alias" of the
     * first source and last target, and extra targets for intermediate tables. It defines no
     * equals, so Joins compares parts by identity.
     */
    public static class JoinPart
    {
        public JoinPart (IQLNavigation stack)
        {
            this.stack = stack;
        }

        public List getFilterSegments ()
        {
            return m_filterSegments;
        }

        public void setFromTable (String value)
        {
            m_fromTable = value;
        }

        public String getFromTable ()
        {
            return m_fromTable;
        }

        public void setToTable (String value)
        {
            m_toTable = value;
        }

        public String getToTable ()
        {
            return m_toTable;
        }

        /**
         * Reference segments in sortFilterSegments order, then the SQL segments of the same stack;
         * after mergeJoins it also holds the segments of folded child parts.
         */
        private List m_filterSegments = new ArrayList ();
        /**
         * Set by createJoins from the first reference segment as "table alias"; stays null if the
         * part has no reference segment.
         */
        public String m_fromTable;
        /**
         * Overwritten by each later reference segment, so it ends as the last segment's target
         * "table alias".
         */
        public String m_toTable;

        /**
         * Appends the other part's segments in their order; the other part keeps its own list.
         */
        public void addAllFilterSegments (JoinPart jp)
        {
            m_filterSegments.addAll (jp.m_filterSegments);
        }

        public void addAllFilterSegments (List segments)
        {
            m_filterSegments.addAll (segments);
        }

        public Iterator iterator ()
        {
            return m_filterSegments.iterator ();
        }

        // additional LEFT JOIN targets
        // A key is a filter segment
        // value is the target as "table alias"
        public Map tempTables = new HashMap ();

        private IQLNavigation stack;

        /**
         * @return Returns the stack.
         */
        public IQLNavigation getMappingStack ()
        {
            return stack;
        }

        /**
         * Debug text "stack / from / to / segment count", e.g. "x / A a / C c / 2" for a
         * two-segment chain.
         */
        public String toString ()
        {
            StringBuffer sb = new StringBuffer ();
            sb.append (stack);
            sb.append (" / ");
            sb.append (m_fromTable);
            sb.append (" / ");
            sb.append (m_toTable);
            sb.append (" / ");
            sb.append (m_filterSegments.size ());
            return sb.toString ();
        }
    }

    /**
     * Tree node tying a navigation stack to its JoinPart and parent node; the root node has
     * neither a parent nor a JoinPart.
     */
    private class Node
    {
        public Node (Node parent, JoinPart value, IQLNavigation stack)
        {
            this.parent = parent;
            data = value;
            this.stack = stack;
        }

        private Node parent = null;
        private List children = new LinkedList ();
        private JoinPart data = null;
        private IQLNavigation stack;

        /**
         * @return Returns the parent.
         */
        public Node getParent ()
        {
            return parent;
        }

        /**
         * @return Returns the children.
         */
        public List getChildren ()
        {
            return children;
        }

        /**
         * @return Returns the data.
         */
        public JoinPart getData ()
        {
            return data;
        }

        /**
         * @return Returns the stack.
         */
        public IQLNavigation getMappingStack ()
        {
            return stack;
        }
    }

    // left joins sharing a source table from different stacks get the source table under a new alias
    private void handleAmbiguousSrcReferences (boolean aliasing)
    {
        // Without aliasing the segment list is left as it is and every left join keeps its source
        // alias.
        if (!aliasing)
            return;
        // Groups the left-join reference segments by source alias (getSrcTable), in the iteration
        // order of the segment collection.
        Map localMap = new HashMap ();
        Iterator iter = filterSegments.iterator ();
        while (iter.hasNext ())
        {
            FilterSegment fs = (FilterSegment) iter.next ();
            if (!(fs instanceof ReferenceFilterSegment))
                continue;
            if (!((ReferenceFilterSegment) fs).isLeftOuterJoin ())
                continue;
            String table = ((ReferenceFilterSegment) fs).getSrcTable ();
            List segments = (List) localMap.get (table);
            if (segments == null)
            {
                segments = new LinkedList ();
                localMap.put (table, segments);
            }
            segments.add (fs);
        }
        // A group counts as a problem when it has two or more segments whose idGen mapping stacks
        // are not all equal, e.g. two left joins from alias "t0" reached through stacks a and b.
        List problems = new LinkedList ();
        iter = localMap.values ().iterator ();
        while (iter.hasNext ())
        {
            List test = (List) iter.next ();
            if (test.size () < 2)
                continue;
            IQLNavigation localStack = null;
            Iterator innerIter = test.iterator ();
            while (innerIter.hasNext ())
            {
                ReferenceFilterSegment rfs = (ReferenceFilterSegment) innerIter.next ();
                IQLNavigation testStack = rfs.getIdGen ().getMappingStack ();
                if (localStack == null)
                {
                    localStack = testStack;
                    continue;
                }
                if (!localStack.equals (testStack))
                {
                    problems.add (test);
                    break;
                }
            }
        }
        if (problems.size () == 0)
            return;
        iter = problems.iterator ();
        while (iter.hasNext ())
        {
            List work = (List) iter.next ();
            boolean foundJoin = false;
            Iterator innerIter = work.iterator ();
            while (innerIter.hasNext ())
            {
                ReferenceFilterSegment rfs = (ReferenceFilterSegment) innerIter.next ();
                if (rfs.isLeftOuterJoin ())
                {
                    foundJoin = true;
                    break;
                }
            }
            if (!foundJoin)
                iter.remove ();
        }
        if (problems.size () == 0)
            return;
        // Merges all problem groups into one list, so the stack comparison below runs across
        // groups.
        List flatProblems = new LinkedList ();
        iter = problems.iterator ();
        while (iter.hasNext ())
        {
            List data = (List) iter.next ();
            flatProblems.addAll (data);
        }

        // The first segment's stack keeps the original alias; every other stack collects its
        // segments here, so each such stack later gets one alias shared by all its segments.
        // Example: stacks a, b, b, c give a the old alias, b's two segments one new alias and c's
        // segment another.
        Map needForAliasing = new HashMap ();
        iter = flatProblems.iterator ();
        IQLNavigation workStack = null;
        while (iter.hasNext ())
        {
            ReferenceFilterSegment rfs = (ReferenceFilterSegment) iter.next ();
            IQLNavigation stack = rfs.getIdGen ().getMappingStack ();
            if (workStack == null)
            {
                workStack = stack;
                continue;
            }
            if (workStack.equals (stack))
                continue;
            List segments = (List) needForAliasing.get (stack);
            if (segments == null)
            {
                segments = new LinkedList ();
                needForAliasing.put (stack, segments);
            }
            segments.add (rfs);
        }

        List toRemove = new LinkedList ();
        List toAdd = new LinkedList ();
        IntermediateQuery local = iql;
        iter = needForAliasing.values ().iterator ();
        while (iter.hasNext ())
        {
            // One alias per stack from the Tables counter, such as "tx0" and then "tx1"; which
            // stack gets which depends on HashMap order.
            String newAlias = localTables.getNextAlias ();
            List work = (List) iter.next ();
            Iterator innerIter = work.iterator ();
            while (innerIter.hasNext ())
            {
                // create new ReferenceFilterSegment
                ReferenceFilterSegment rfs = (ReferenceFilterSegment) innerIter.next ();
                if (!rfs.isLeftOuterJoin ())
                    continue;
                // The replacement join keeps the target entity and both fields but looks the
                // source entity up under the new alias; the left-join flag is copied.
                SQLJoin rel = new SQLJoin (local.getSQLNavigationFactory().lookupEntity (rfs.getIdGenLast (), rfs.getSrcTableName (), newAlias), rfs.getSrcField (), local
                        .getSQLNavigationFactory().lookupEntity (rfs.getIdGen (), rfs.getTgtTableName ()), rfs.getTgtField ());
                ReferenceFilterSegment newRfs = new ReferenceFilterSegment (rfs.getMapping (), rel, rfs.getType (), rfs.isLeftOuterJoin ());

                // Source class for the key columns: the query's base class, unless the parent nav
                // point has a non-empty mapping stack, in which case that stack's successor class
                // is used.
                Class sourceClass = iql.getIQL ().getFromPart ().getBaseClass ();
                IQLNavPoint parentNp = rfs.getIdGenLast ();
                if (parentNp != null)
                {
                    IQLNavigation baseStack = parentNp.getMappingStack ();
                    if (baseStack != null && baseStack.size () > 0)
                        sourceClass = baseStack.getSuccessorClass ();
                }
                if (sourceClass == null)
                    throw new RuntimeException ("unexpected: found no source class");

                // For each primary key mapping of the source class a non-left-join relation is
                // built from the source table name, the new alias and that column's name on both
                // sides; a null key array adds none.
                List localRefs = new LinkedList ();
                ClassMappingService sourceCms = ms.getClassMapping (sourceClass);
                Mapping[] pkFields = sourceCms.getMappingsForPrimaryKey ();
                if (pkFields != null)
                    for (int i = 0; i < pkFields.length; i++)
                    {
                        JDBCFieldMapping aam = (JDBCFieldMapping) pkFields[i];
                        String tableName = rfs.getSrcTableName ();
                        String fieldName = JDBCServiceProvider.getFieldNameForTable (ms, sourceCms, aam, tableName);
                        ReferenceFilterSegment _rfs = new ReferenceFilterSegment (rfs.getMapping (), local.getSQLNavigationFactory()
                                .fetchRelation (rfs.getIdGen (), rfs.getIdGenLast (), rfs.getSrcTableName (), newAlias, fieldName, rfs.getSrcTableName (),
                                        fieldName), rfs.getType (), false);
                        localRefs.add (_rfs);
                    }
                toRemove.add (rfs);
                toAdd.add (newRfs);
                toAdd.addAll (localRefs);
            }
        }
        // Both changes write through to the caller's collection and happen before prepareTree and
        // createJoins read the segments.
        filterSegments.removeFilterSegments (toRemove);
        filterSegments.addFilterSegments (toAdd);
    }

    /**
     * Same as the three-argument form with aliasing on.
     */
    public void prepare (Collection _filterSegments, Collection tables)
    {
        prepare (_filterSegments, tables, true);
    }

    public void prepare (Collection _filterSegments, Collection tables, boolean aliasing)
    {
        // Clears the results of an earlier call; the alias counter in Tables is not reset, so new
        // aliases keep counting up across calls.
        joins.clear ();
        localTables.clear ();
        filterSegments = new FilterSegments (_filterSegments);

        // Computed before aliasing; the replacement segments keep the left-join flag of the ones
        // they replace, so the answer does not depend on this order.
        boolean workNeeded = filterSegments.isWorkNeeded ();

        // Each entry must be "table alias" with at least two space-separated tokens.
        localTables.initTableAliasMap (tables);
        handleAmbiguousSrcReferences (aliasing);

        // put base Node in
        IQLNavigation rootStack = iql.getIQL ().getFromPart ().getBaseNavigation ();
        // The root node has no parent and no JoinPart; prepareTree hangs left-join stacks beneath
        // it.
        joins.storeNode (rootStack, new Node (null, null, rootStack));
        prepareTree ();

        // Without any left join only the table list is built: the used-table lists are empty, so
        // every table is kept and no join parts exist.
        if (!workNeeded)
        {
            buildLocalChanges (tables);
            return;
        }

        // Order matters: createJoins fills the used-table lists that buildLocalChanges checks, and
        // mergeJoins works on the parts createJoins stored.
        createJoins ();
        buildLocalChanges (tables);
        mergeJoins ();
    }

    /**
     * Folds each join into its parent stack's join. The merged join's segments become extra LEFT
     * JOIN targets of the parent, keyed by segment. A segment keeps the intermediate target the
     * merged join recorded for it, the others point at the merged join's target "table alias".
     */
    private void mergeJoins ()
    {
        // Every entry is a single-part list as built by addJoinPart, so this maps each part by its
        // stack.
        Map localJoins = new HashMap ();
        Iterator iter = joins.iterator ();
        while (iter.hasNext ())
        {
            List parts = (List) iter.next ();
            if (parts.size () != 1)
                continue;
            JoinPart jp = (JoinPart) parts.get (0);
            localJoins.put (jp.getMappingStack (), jp);
        }
        List newJoins = new LinkedList ();
        List stacks = new ArrayList (localJoins.keySet ());
        // Deepest stacks first, ties by compareTo, so with stack sizes 3, 2 and 1 the size-3 part
        // folds into the size-2 part before that one folds into the size-1 part, carrying the
        // whole chain into the top part whose parent has no join part.
        Collections.sort (stacks, new Comparator ()
        {
            public int compare (Object o1, Object o2)
            {
                IQLNavigation stack1 = (IQLNavigation) o1;
                IQLNavigation stack2 = (IQLNavigation) o2;
                if (stack1.size () != stack2.size ())
                    return stack2.size () - stack1.size (); // higher at top
                return stack1.compareTo (stack2);
            }
        });
        Iterator stackIter = stacks.iterator ();
        while (stackIter.hasNext ())
        {
            IQLNavigation stack = (IQLNavigation) stackIter.next ();
            JoinPart jp = (JoinPart) localJoins.get (stack);
            // Added here and removed again below once it has been folded into a parent part.
            newJoins.add (jp);
            if (jp == null)
                continue;
            // A stack with no node, no parent node, no parent stack or no join part for the parent
            // stack stays a join of its own.
            Node node = joins.lookupNode (iql, stack);
            if (node == null)
                continue;
            Node parentNode = node.getParent ();
            if (parentNode == null)
                continue;
            IQLNavigation parentStack = parentNode.getMappingStack ();
            if (parentStack == null)
                continue;
            JoinPart parentPart = (JoinPart) localJoins.get (parentStack);
            if (parentPart == null)
                continue;
            // Child segments are appended after the parent's own; the child's intermediate targets
            // are copied, and each child segment without one points at the child's final target.
            // Example: child toTable "C c", segments s1 (temp "B b") and s2 give the parent s1→"B
            // b" and s2→"C c".
            parentPart.addAllFilterSegments (jp);
            parentPart.tempTables.putAll (jp.tempTables);
            Iterator filterIter = jp.iterator ();
            while (filterIter.hasNext ())
            {
                FilterSegment rfs = (FilterSegment) filterIter.next ();
                if (!jp.tempTables.containsKey (rfs))
                    parentPart.tempTables.put (rfs, jp.getToTable ());
            }
            newJoins.remove (jp);
        }

        // Rebuilt from the surviving parts in sorted order; clear also empties the node map, so
        // lookupNode finds nothing afterwards.
        joins.clear ();
        joins.addJoins (newJoins);
    }

    private void buildLocalChanges (Collection tables)
    {
        Iterator iter = tables.iterator ();
        while (iter.hasNext ())
        {
            String s = (String) iter.next ();
            // The alias is the text after the first space; without a space indexOf gives -1 and
            // the whole string counts as alias.
            int sepIdx = s.indexOf (' ');
            String aliasName = s.substring (sepIdx + 1);
            // Tables a join part uses as source or target are left out of the plain table list.
            if (localTables.containsUsedTable (aliasName))
                continue;
            if (localTables.containsUsedReferenceTable (aliasName))
                continue;
            localTables.addTableRef (s);
        }
    }

    private void prepareTree ()
    {
        // The set drops duplicate stacks through IQLNavigation's equals and hashCode.
        Set stacks = new HashSet ();
        Iterator segIter = filterSegments.iterator ();
        while (segIter.hasNext ())
        {
            FilterSegment fs = (FilterSegment) segIter.next ();
            if (!fs.isLeftOuterJoin ())
                continue;
            if (fs instanceof ReferenceFilterSegment)
            {
                IQLNavigation stack = ((ReferenceFilterSegment) fs).getIdGen ().getMappingStack ();
                stacks.add (stack);
                continue;
            }
            if (fs instanceof SQLFilterSegment)
            {
                IQLNavigation stack = ((SQLFilterSegment) fs).getIdGen ().getMappingStack ();
                stacks.add (stack);
                continue;
            }
        }
        List localStacks = new ArrayList (stacks);
        // Order matters because a stack whose parent node is not stored yet is skipped and gets no
        // node of its own.
        Collections.sort (localStacks, new Comparator ()
        {
            public int compare (Object o1, Object o2)
            {
                IQLNavigation stack1 = (IQLNavigation) o1;
                IQLNavigation stack2 = (IQLNavigation) o2;
                return stack1.compareTo (stack2);
            }
        });
        Iterator iter = localStacks.iterator ();
        while (iter.hasNext ())
        {
            IQLNavigation stack = (IQLNavigation) iter.next ();
            // The popped stack is the parent; lookupNode falls back to the factory's base stack
            // when that exact stack has no node.
            IQLNavigation parentStack = stack.pop ();
            Node parentNode = joins.lookupNode (iql, parentStack);
            if (parentNode == null)
                continue;
            JoinPart jp = new JoinPart (stack);
            // Stored under its own stack so deeper stacks and createJoins can find it.
            Node node = new Node (parentNode, jp, stack);
            parentNode.getChildren ().add (node);
            joins.storeNode (stack, node);
        }
    }

    private void createJoins ()
    {
        // Left-join segments are split by kind and grouped by idGen mapping stack; all of them are
        // queued for removal from the main list, while the others stay.
        Map rfsSegments = new HashMap ();
        Map sqlSegments = new HashMap ();
        Map joinParts = new HashMap ();
        List toRemove = new LinkedList ();
        Iterator iter = filterSegments.iterator ();
        while (iter.hasNext ())
        {
            FilterSegment fs = (FilterSegment) iter.next ();
            if (fs instanceof SQLFilterSegment)
            {
                SQLFilterSegment sqlFs = (SQLFilterSegment) fs;
                if (!sqlFs.isLeftOuterJoin ())
                    continue;
                IQLNavigation stack = sqlFs.getIdGen ().getMappingStack ();
                toRemove.add (sqlFs);
                List data = (List) sqlSegments.get (stack);
                if (data == null)
                {
                    data = new ArrayList ();
                    sqlSegments.put (stack, data);
                }
                data.add (sqlFs);
            }
            if (fs instanceof ReferenceFilterSegment)
            {
                ReferenceFilterSegment rfs = (ReferenceFilterSegment) fs;
                if (!rfs.isLeftOuterJoin ())
                    continue;
                toRemove.add (rfs);
                IQLNavigation stack = rfs.getIdGen ().getMappingStack ();
                List data = (List) rfsSegments.get (stack);
                if (data == null)
                {
                    data = new ArrayList ();
                    rfsSegments.put (stack, data);
                }
                data.add (rfs);
            }
        }
        Iterator rfsIter = rfsSegments.entrySet ().iterator ();
        while (rfsIter.hasNext ())
        {
            Map.Entry entry = (Map.Entry) rfsIter.next ();
            IQLNavigation stack = (IQLNavigation) entry.getKey ();
            List segments = (List) entry.getValue ();

            // Reorders the group in place so chained joins follow one another before they are
            // stored in the part.
            filterSegments.sortFilterSegments (segments);

            JoinPart jp = null;
            // Reuses the tree node's JoinPart when there is one, so mergeJoins can reach the same
            // object through the tree; otherwise the part stands alone.
            Node np = joins.lookupNode (iql, stack);
            if (np == null)
                jp = new JoinPart (stack);
            else
                jp = np.getData ();
            joinParts.put (stack, jp);
            jp.addAllFilterSegments (segments);
        }
        Iterator sqlIter = sqlSegments.entrySet ().iterator ();
        while (sqlIter.hasNext ())
        {
            Map.Entry entry = (Map.Entry) sqlIter.next ();
            IQLNavigation stack = (IQLNavigation) entry.getKey ();
            List segments = (List) entry.getValue ();

            // SQL segments follow the reference segments of the same stack; a stack with only SQL
            // left-join segments has no part and raises RuntimeException.
            JoinPart jp = (JoinPart) joinParts.get (stack);
            if (jp == null)
                throw new RuntimeException ("unexpected: found no joinPart for stack " + stack);
            jp.addAllFilterSegments (segments);
        }
        // Each part becomes its own single-part join; parts already present are skipped.
        joins.addJoins (joinParts.values ());
        // Removes the left-join segments from the caller's collection, leaving only the others
        // there.
        filterSegments.removeFilterSegments (toRemove);

        Iterator joinIter = joinParts.values ().iterator ();
        while (joinIter.hasNext ())
        {
            JoinPart jp = (JoinPart) joinIter.next ();
            Iterator segmentIter = jp.getFilterSegments ().iterator ();
            // The first reference segment sets both ends, later ones move only the target.
            // Example: [A a→B b, B b→C c] gives from "A a", to "C c", used tables a and b,
            // reference tables b and c.
            boolean first = true;
            while (segmentIter.hasNext ())
            {
                Object o = segmentIter.next ();
                if (!(o instanceof ReferenceFilterSegment))
                    continue;
                ReferenceFilterSegment rfs = (ReferenceFilterSegment) o;
                localTables.addUsedTable (rfs.getSrcTable ());
                localTables.addUsedReferenceTable (rfs.getTgtTable ());
                if (first)
                {
                    jp.setFromTable (rfs.getSrcTableName () + " " + rfs.getSrcTable ());
                    jp.setToTable (rfs.getTgtTableName () + " " + rfs.getTgtTable ());
                    first = false;
                    continue;
                }
                jp.setToTable (rfs.getTgtTableName () + " " + rfs.getTgtTable ());
            }
        }
        // do temp joins
        Iterator linkIter = joinParts.values ().iterator ();
        while (linkIter.hasNext ())
        {
            JoinPart jp = (JoinPart) linkIter.next ();
            Iterator segmentIter = jp.getFilterSegments ().iterator ();
            while (segmentIter.hasNext ())
            {
                Object o = segmentIter.next ();
                if (!(o instanceof ReferenceFilterSegment))
                    continue;
                ReferenceFilterSegment rfs = (ReferenceFilterSegment) o;
                String toLink = rfs.getTgtTableName () + " " + rfs.getTgtTable ();
                // A reference segment whose target is not the part's final target gets that target
                // recorded as an extra LEFT JOIN target; in the example above the first segment
                // maps to "B b".
                if (!toLink.equals (jp.getToTable ()))
                    jp.tempTables.put (rfs, toLink);
            }
        }
    }

    /**
     * Pairs a table name with an alias; it has no logic of its own.
     */
    public static class TableInfo
    {
        public TableInfo (String tableName, String alias)
        {
            this.tableName = tableName;
            this.alias = alias;
        }

        private String tableName;
        private String alias;

        /**
         * @return Returns the tableName.
         */
        public String getTableName ()
        {
            return tableName;
        }

        /**
         * @return Returns the alias.
         */
        public String getAlias ()
        {
            return alias;
        }
    }

    /**
     * Keeps join parts as a list of single-part lists, a set for duplicate checks and the
     * stack-to-node map used while building the tree.
     */
    public static class Joins
    {
        /**
         * Returns the internal list itself, so callers see later changes.
         */
        public List asList ()
        {
            return joins;
        }

        private List joins = new LinkedList ();
        /**
         * Compared by identity, since JoinPart defines no equals.
         */
        private Set flatJoins = new HashSet ();

        private Map nodes = new HashMap ();

        /**
         * Clears the node map too, dropping the tree.
         */
        public void clear ()
        {
            joins.clear ();
            flatJoins.clear ();
            nodes.clear ();
        }

        /**
         * Null or empty input does nothing; parts already added since the last clear are skipped,
         * and each new part goes into its own list.
         */
        public void addJoins (Collection localJoins)
        {
            if (localJoins == null)
                return;
            if (localJoins.size () <= 0)
                return;

            Iterator liter = localJoins.iterator ();
            while (liter.hasNext ())
            {
                JoinPart jp = (JoinPart) liter.next ();
                if (flatJoins.contains (jp))
                    continue;
                addJoinPart (jp);
                flatJoins.add (jp);
            }
        }

        private void addJoinPart (JoinPart workJP)
        {
            List temp = new LinkedList ();
            temp.add (workJP);
            joins.add (temp);
        }

        public Iterator iterator ()
        {
            return joins.iterator ();
        }

        public int size ()
        {
            return joins.size ();
        }

        public void storeNode (IQLNavigation stack, Node node)
        {
            nodes.put (stack, node);
        }

        /**
         * Tries the exact stack first, then the base stack the navigation factory gives for it;
         * returns null when neither is stored.
         */
        public Node lookupNode (IntermediateQuery iql, IQLNavigation stack)
        {
            Node ret = (Node) nodes.get (stack);
            if (ret == null)
            {
                IQLNavigation workStack = iql.getSQLNavigationFactory().getBaseStack (stack);
                return (Node) nodes.get (workStack);
            }
            return ret;
        }
    }

    /**
     * Holds the remaining "table alias" entries, an alias-to-table map, the aliases used as join
     * sources and targets, and a counter for new aliases.
     */
    public static class Tables
    {
        public List asList ()
        {
            return localTables;
        }

        private List localTables = new LinkedList ();
        private Map m_tables = new HashMap ();

        private List usedTables = new ArrayList ();
        private List usedReferenceTables = new ArrayList ();
        private int curIdx = 0;

        /**
         * Leaves the alias map and the counter alone; the map is replaced by initTableAliasMap and
         * the counter keeps counting.
         */
        public void clear ()
        {
            localTables.clear ();
            usedTables.clear ();
            usedReferenceTables.clear ();
        }

        public void addTableRef (String table)
        {
            localTables.add (table);
        }

        // input is "table alias" while we're building a map
        // alias->table
        public void initTableAliasMap (Collection tables)
        {
            // Drops the aliases of a previous query before reading the new entries.
            m_tables.clear ();
            if (tables == null)
                return;
            Iterator iter = tables.iterator ();
            while (iter.hasNext ())
            {
                String o = (String) iter.next ();
                // Only the first two tokens are read; an entry with fewer throws
                // NoSuchElementException, and a repeated alias keeps the last table.
                StringTokenizer st1 = new StringTokenizer (o, " ", false);
                String fromTable = st1.nextToken ();
                String fromAlias = st1.nextToken ();
                m_tables.put (fromAlias, fromTable);
            }
        }

        /**
         * The map is keyed by alias, so the argument must be an alias; returns its table name or
         * null.
         */
        public String lookupTableAlias (String table)
        {
            return (String) m_tables.get (table);
        }

        /**
         * Yields "tx0", "tx1", and so on.
         */
        public String getNextAlias ()
        {
            String alias = "tx" + curIdx;
            curIdx++;
            return alias;
        }

        /**
         * Plain lists: contains scans linearly and the same alias may be added more than once.
         */
        public boolean containsUsedTable (String alias)
        {
            return usedTables.contains (alias);
        }

        public boolean containsUsedReferenceTable (String alias)
        {
            return usedReferenceTables.contains (alias);
        }

        public void addUsedTable (String alias)
        {
            usedTables.add (alias);
        }

        public void addUsedReferenceTable (String alias)
        {
            usedReferenceTables.add (alias);
        }
    }

    /**
     * Wraps the given collection instead of copying it; every change writes through, so that
     * collection must support add and remove.
     */
    public static class FilterSegments
    {
        public FilterSegments (Collection _filterSegments)
        {
            realData = _filterSegments;
        }

        private Collection realData;

        public void addFilterSegments (Collection _filterSegments)
        {
            realData.addAll (_filterSegments);
        }

        public void removeFilterSegments (Collection _filterSegments)
        {
            realData.removeAll (_filterSegments);
        }

        public boolean isWorkNeeded ()
        {
            return isWorkNeeded (realData);
        }

        /**
         * True when any segment is a left join, either at the top level or inside a
         * FilterSegmentList at any depth; null or empty gives false. Example: [plain, list[plain,
         * left join]] gives true.
         */
        private boolean isWorkNeeded (Collection _filterSegments)
        {
            if (_filterSegments == null)
                return false;
            if (_filterSegments.size () == 0)
                return false;
            boolean workNeeded = false;

            Iterator iter = _filterSegments.iterator ();
            while (iter.hasNext ())
            {
                FilterSegment fs = (FilterSegment) iter.next ();
                if (fs.isLeftOuterJoin ())
                {
                    workNeeded = true;
                    continue;
                }
                if (fs instanceof FilterSegmentList)
                    workNeeded = workNeeded || isWorkNeeded (((FilterSegmentList) fs).getSegments ());
            }

            return workNeeded;
        }

        public Iterator iterator ()
        {
            return realData.iterator ();
        }

        /**
         * Moves a left-join reference segment behind the one whose target is its source, repeating
         * full passes until none swaps. Example: [B b→C c, A a→B b] swaps to [A a→B b, B b→C c],
         * and the next pass makes no change. Other segments keep their positions.
         */
        public void sortFilterSegments (Collection segments)
        {
            if (segments == null)
                return;
            FilterSegment[] segs = (FilterSegment[]) segments.toArray (new FilterSegment[0]);

            boolean changed;
            do
            {
                changed = false;
                int len = segs.length;
                for (int i = 0; i < len; i++)
                {
                    FilterSegment fs1 = segs[i];
                    if (!(fs1.isLeftOuterJoin () && fs1 instanceof ReferenceFilterSegment))
                        continue;

                    for (int j = i; j < len; j++)
                    {
                        FilterSegment fs2 = segs[j];
                        if (!(fs2.isLeftOuterJoin () && fs2 instanceof ReferenceFilterSegment))
                            continue;
                        ReferenceFilterSegment rfs1 = (ReferenceFilterSegment) fs1;
                        ReferenceFilterSegment rfs2 = (ReferenceFilterSegment) fs2;
                        if (rfs1.equals (rfs2))
                            continue;
                        if (rfs1.getSrcTable ().equals (rfs2.getTgtTable ()))
                        {
                            // A pair in which each one's target is the other's source is not
                            // swapped, so it cannot flip back and forth on every pass.
                            if (!rfs1.getTgtTable ().equals (rfs2.getSrcTable ()))
                            {
                                // we have to swap!!!
                                segs[i] = fs2;
                                segs[j] = fs1;
                                // Ends the inner loop, because the segment checked at position i
                                // has just moved.
                                j = len;
                                changed = true;
                            }
                        }
                    }
                }
            } while (changed);
            // Refills the given collection so that its holder sees the new order.
            segments.clear ();
            segments.addAll (Arrays.asList (segs));
        }
    }
};
