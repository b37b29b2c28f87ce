/*
 * Builds the text of a SQL SELECT and its ordered bind values from result field segments, tables,
 * filter segments, an optional user filter, ordering and query attributes. The constructor copies
 * the input filters, flattens AND groups and one-item OR groups, drops duplicates and collapses
 * repeated reference joins. It then gives the cleaned list to the configured join strategy for the
 * FROM segment and to SQLWhereSegment for the WHERE text. Every clause is computed once in the
 * constructor, so toSQL only joins the stored pieces and getParameterValues returns values in the
 * order their placeholders appear.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql;

import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegmentList;
import com.norsanor.ibo.core.services.datastore.jdbc.ReferenceFilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.SQLOrderSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.UserFilter;
import com.norsanor.ibo.core.services.datastore.jdbc.query.QueryAttributes;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.AbstractJoinStrategy;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.JoinStrategyFactory;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultFieldSegment;
import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;
import com.norsanor.ibo.jdbc.database.DatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SQLSelectStatement extends AbstractSQLStatement
{
    /**
     * Bind values in placeholder order: the FROM segment's values first, then the WHERE segment's
     * values.
     */
    private List         params = new ArrayList();

    /**
     * Query hint written directly after SELECT; null when the query attributes carry none.
     */
    private String       sqlSelect;
    /**
     * Either "distinct " with its trailing space, or null when DISTINCT is not used.
     */
    private String       sqlDistinct;
    private SQLSelectSegment       select;
    private SQLFromSegment         from;
    private SQLWhereSegment        where;
    private String       sqlOrder;
    private String       sqlFetch;
    private String       sqlPessimisticLock;
    private String       sqlOptimizeFor;

    public SQLSelectStatement(ClassMappingService cms, Collection fieldSegments, Collection tables, Collection inputFilterSegments, UserFilter userFilter, SQLOrderSegment[] orderSegments, String pessimisticLock, QueryAttributes queryAttributes, DatabaseInfo dInfo, MappingService ms, ConfigurationService cs)
    {
        // One join strategy builds both the FROM and the WHERE segment, so both parts write joins
        // the same way.
        AbstractJoinStrategy js = JoinStrategyFactory.getInstance().getJoinStrategy(cs);

        sqlSelect = null;
        if(queryAttributes != null && queryAttributes.getSQLHint() != null)
        {
            sqlSelect = queryAttributes.getSQLHint();
        }

        // Works on a copy so the simplification steps below never change the caller's collection.
        List filterSegments = new ArrayList(inputFilterSegments.size());
        filterSegments.addAll(inputFilterSegments);
        // Flattening runs before duplicate removal so that segments lifted out of AND groups are
        // also checked for duplicates, and removeRedundantSegments then sees a flat list.
        simplify(filterSegments);
        simplify2(filterSegments);

        removeRedundantSegments(filterSegments);

        sqlDistinct = null;
        // DISTINCT is considered only when no pessimistic lock was requested and the attributes
        // ask for it.
        if(pessimisticLock == null &&
            queryAttributes != null &&
            queryAttributes.isUseDistinct())
        {
            boolean isLOB = false;

            // The loop stops at the first LOB column; one LOB column, as judged by isLobType, is
            // enough to leave sqlDistinct null, because DISTINCT has to compare every selected
            // column value.
            for(Iterator itFS = fieldSegments.iterator(); itFS.hasNext() && !isLOB;)
            {
                ResultFieldSegment rfs = (ResultFieldSegment) itFS.next();

                isLOB = isLobType(rfs.getSQLType());
            }

            if(!isLOB)
            {
                sqlDistinct = "distinct ";
            }
        }

        select = new SQLSelectSegment(fieldSegments);
        // FROM and WHERE receive the same cleaned filter list; the strategy decides which filters
        // become join text and which become conditions.
        from = js.getFromSegment(ms, cms, fieldSegments, tables, filterSegments, dInfo, queryAttributes);
        where = new SQLWhereSegment(cms, fieldSegments, tables, filterSegments, userFilter, dInfo, js, ms);
        // FROM values are added before WHERE values because toSQL writes the FROM text before the
        // WHERE text, and bind positions must follow the text.
        params.addAll(from.getParameterValues());
        params.addAll(where.getParameterValues());
        // Either empty or starting with " ORDER BY ", so toSQL appends it with no extra space.
        sqlOrder = createOrderSegment(orderSegments);
        sqlFetch = null;
        if(queryAttributes != null && queryAttributes.getSQLFetchClause() != null)
        {
            sqlFetch = queryAttributes.getSQLFetchClause();
        }
        // Empty string when no lock was requested, which toSQL's isEmpty check skips.
        sqlPessimisticLock = createPessimisticLock(pessimisticLock);
        sqlOptimizeFor = null;
        if(queryAttributes != null && queryAttributes.getSQLOptimizeForClause() != null)
        {
            sqlOptimizeFor = queryAttributes.getSQLOptimizeForClause();
        }
    }


    /**
     * Clause order is hint, distinct, columns, FROM, WHERE, ORDER BY, fetch, lock, optimize-for.
     * The hint is followed by a space, sqlDistinct carries its own trailing space and sqlOrder its
     * own leading space. For example: "SELECT distinct a,b FROM t WHERE x ORDER BY a ASC".
     */
    public String toSQL()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("SELECT ");
        if (sqlSelect != null)
        {
            sb.append(sqlSelect);
            sb.append(" ");
        }
        if(sqlDistinct != null)
        {
            sb.append(sqlDistinct);
        }

        sb.append(select.toSQL());
        sb.append(" FROM ");
        sb.append(from.toSQL());

        String whereStr = where.toSQL();
        if(!StringUtils.isEmpty(whereStr))
        {
            sb.append(" WHERE ");
            sb.append(whereStr);
        }
        if(!StringUtils.isEmpty(sqlOrder))
        {
            sb.append(sqlOrder);
        }
        if (sqlFetch != null)
        {
            sb.append(" ");
            sb.append(sqlFetch);
        }
        if(!StringUtils.isEmpty(sqlPessimisticLock))
        {
            sb.append(" ");//space needed before lock clause
            sb.append(sqlPessimisticLock);
        }
        if (sqlOptimizeFor != null)
        {
            sb.append(" ");
            sb.append(sqlOptimizeFor);
        }

        return sb.toString();
    }

    /**
     * Returns the internal list itself, not a copy, so changes made by a caller affect this
     * statement's values.
     */
    public List getParameterValues()
    {
        return params;
    }

    /**
     * Example: aliases a and b with modes ASC and DESC give " ORDER BY a ASC,b DESC"; a null or
     * empty array gives "".
     */
    private String createOrderSegment(SQLOrderSegment[] orderSegments)
    {
        StringBuffer sb = new StringBuffer();
        if (orderSegments == null)
        {
            return sb.toString();
        }

        for (int i = 0, length = orderSegments.length; i < length; i++)
        {
            if (i == 0)
            {
                sb.append(" ORDER BY ");
            }
            else
            {
                sb.append(',');
            }
            sb.append(orderSegments[i].getDBFieldAlias());
            sb.append(' ');
            sb.append(orderSegments[i].getSQLOrderMode());
        }
        return sb.toString();
    }

    /**
     * Returns the lock text unchanged, or "" for null, so toSQL can test for an empty string.
     */
    private String createPessimisticLock(String lock)
    {
        StringBuffer sb = new StringBuffer();
        if(lock == null)
        {
            return sb.toString();
        }

        sb.append(lock);
        return sb.toString();
    }

    public SQLFromSegment getFromSegment()
    {
        return this.from;
    }

    /**
     * Repeats whole passes until one pass changes nothing, so nested groups are flattened one
     * level per pass. An AND list is replaced by its children, because top-level filters are
     * already joined by AND; an OR list with no children is dropped and one with a single child is
     * replaced by that child; an OR list with two or more children stays. Example: [AND(x, OR(y))]
     * becomes [x, OR(y)] in pass one, [x, y] in pass two, and pass three stops. Operators are
     * matched case-insensitively on their toString text.
     */
    private void simplify(Collection filterSegments)
    {
        if(filterSegments == null) return;
        if(filterSegments.size() == 0) return;

        boolean changed;

        do
        {
            changed = false;

            // Children are gathered here and added after the iterator finishes, since adding to
            // the list while iterating it would throw ConcurrentModificationException.
            List toAdd = new ArrayList();

            for(Iterator iter = filterSegments.iterator(); iter.hasNext();)
            {
                FilterSegment fs = (FilterSegment) iter.next();

                if(fs instanceof FilterSegmentList)
                {
                    FilterSegmentList fsl = (FilterSegmentList) fs;

                    if(fsl.getRealOperator().toString().equalsIgnoreCase("and"))
                    {
                        List segments = fsl.getSegments();

                        toAdd.addAll(segments);
                        iter.remove();
                        changed = true;
                    } else
                    if(fsl.getRealOperator().toString().equalsIgnoreCase("or"))
                    {
                        List segments = fsl.getSegments();

                        if(segments.size() == 0)
                        {
                            iter.remove();
                            changed = true;
                        } else
                        if(segments.size() == 1)
                        {
                            toAdd.addAll(segments);
                            iter.remove();
                            changed = true;
                        }
                    }
                }
            }

            filterSegments.addAll(toAdd);
        } while(changed);

    }

    /**
     * Removes later duplicates by equals and hashCode, keeping the first occurrence and the order
     * of the rest.
     */
    private void simplify2(Collection filterSegments)
    {
        Set set = new HashSet();

        for(Iterator iter = filterSegments.iterator(); iter.hasNext();)
        {
            Object elem = iter.next();

            if(set.contains(elem))
            {
                iter.remove();
            } else
            {
                set.add(elem);
            }
        }
    }

    /**
     * Only ReferenceFilterSegments are examined. After sorting, segments with the same left and
     * right side sit next to each other, and each such pair is compared: when both are outer joins
     * the earlier one is dropped, when both are inner joins the later one is removed and re-added
     * once at the end, and when the join types differ the earlier one is dropped. Non-reference
     * segments are never removed.
     */
    private void removeRedundantSegments(Collection filterSegments)
    {
        if(filterSegments == null) return;
        if(filterSegments.size() == 0) return;

        List toRemove = new ArrayList();


        // Filtering and sorting happen on this copy; only the final removeAll and addAll touch the
        // real list.
        List segs = new ArrayList(filterSegments);

        for(Iterator iter = segs.iterator(); iter.hasNext();)
        {
            FilterSegment fs = (FilterSegment) iter.next();

            if(!(fs instanceof ReferenceFilterSegment))
            {
                iter.remove();
            }
        }

        // The sort is stable, so segments with equal sides keep their input order and "earlier"
        // below means earlier in the input.
        Collections.sort(segs, SORTBYLEFTANDRIGHTSIDE);

        Set toAdd = new HashSet();
        FilterSegment lastFs = null;

        for(Iterator segIter = segs.iterator(); segIter.hasNext();)
        {
            FilterSegment fs = (FilterSegment) segIter.next();

            if(lastFs != null &&
                    lastFs.getLeftSide().equals(fs.getLeftSide()) &&
                    lastFs.getRightSide().equals(fs.getRightSide()))
            {
                if(fs.isLeftOuterJoin() == lastFs.isLeftOuterJoin())
                {
                    if(fs.isLeftOuterJoin())
                    {
                        toRemove.add(lastFs); // remove that before
                    } else
                    {
                        toRemove.add(fs); // remove this
                        toAdd.add(fs); // and add it to the end
                    }
                } else
                {
                    toRemove.add(lastFs); // remove that before
                }
            }

            lastFs = fs;
        }

        // removeAll drops every element equal to one in toRemove, so the re-add below leaves one
        // copy of each moved segment.
        filterSegments.removeAll(toRemove);
        filterSegments.addAll(toAdd);
    }

    /**
     * Groups reference segments by navigation point and throws an Error when any group reaches one
     * target table from differing source tables.
     */
    private void checkSegments(Collection filterSegments)
    {
        Map check = sortFilterSegments(filterSegments);

        for(Iterator entryIter = check.entrySet().iterator(); entryIter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) entryIter.next();
            String key = (String) entry.getKey();
            List items = (List) entry.getValue();

            if(checkForMutipleTgtTables2(items))
            {
                throw new Error("unexpected: redundant target tables " + key + " -> " + items);
            }
        }
    }

    /**
     * Returns true when two or more reference segments share a right side but have different
     * source tables; groups of one are skipped. Example: A to T and B to T returns true, while A
     * to T twice returns false.
     */
    private boolean checkForMutipleTgtTables2(Collection filterSegments)
    {
        // maps right side -> list of reference filter segments
        Map dstTables = new HashMap();

        if(filterSegments != null)
        {
            for(Iterator iter = filterSegments.iterator(); iter.hasNext();)
            {
                FilterSegment fs = (FilterSegment) iter.next();
                
                if(fs instanceof ReferenceFilterSegment)
                {
                    ReferenceFilterSegment rfs = (ReferenceFilterSegment) fs;
                    List segs = (List) dstTables.get(rfs.getRightSide());

                    if(segs == null)
                    {
                        segs = new ArrayList();
                        dstTables.put(rfs.getRightSide(), segs);
                    }

                    segs.add(rfs);
                }
            }
        }

        for(Iterator iter = dstTables.values().iterator(); iter.hasNext();)
        {
            List items = (List) iter.next();

            if(items.size() == 1)
            {
                continue;
            }

            String leftTable = null;

            for(Iterator innerIter = items.iterator(); innerIter.hasNext();)
            {
                ReferenceFilterSegment rfs = (ReferenceFilterSegment) innerIter.next();
                String lTable = rfs.getSrcTable();

                if(leftTable == null)
                {
                    leftTable = lTable;
                } else
                {
                    if(!leftTable.equals(lTable))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Orders by left side text, and by right side text when the left sides are equal.
     */
    private static Comparator SORTBYLEFTANDRIGHTSIDE = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            FilterSegment rfs1 = (FilterSegment) o1;
            FilterSegment rfs2 = (FilterSegment) o2;
            if(rfs1.getLeftSide().equals(rfs2.getLeftSide()))
            {
                return rfs1.getRightSide().toString().compareTo(rfs2.getRightSide().toString());
            } else
            {
                return rfs1.getLeftSide().toString().compareTo(rfs2.getLeftSide().toString());
            }
        }
    };

    private static final boolean CHECK_RESULTSET_HAZARD         = false;

    private static final boolean JOIN_HAZARD = false;

    /**
     * Groups reference segments by the text of their navigation point; other segments are ignored,
     * and each list keeps input order.
     */
    private Map sortFilterSegments(Collection filterSegments)
    {
        Map segmentsByKey = new HashMap(); // maps nav point -> [List of ReferenceFilterSegments]

        for(Iterator iter = filterSegments.iterator(); iter.hasNext();)
        {
            FilterSegment fs = (FilterSegment) iter.next();

            if(fs instanceof ReferenceFilterSegment)
            {
                ReferenceFilterSegment rfs = (ReferenceFilterSegment) fs;
                IQLNavPoint np = rfs.getIdGen();
                String key = np.toString();
                List items = (List) segmentsByKey.get(key);

                if(items == null)
                {
                    items = new ArrayList();
                    segmentsByKey.put(key, items);
                }

                items.add(rfs);
            }
        }

        return segmentsByKey;
    }

    /**
     * Select statements are never sent as a batch.
     */
    public boolean isUseBatch()
    {
        return false;
    }
}
