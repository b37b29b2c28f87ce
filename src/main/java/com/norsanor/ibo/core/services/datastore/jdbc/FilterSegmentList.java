/*
 * Groups filter segments under one operator and renders them as a single segment, so lists can
 * nest inside other lists. The first segment added is kept apart and becomes the left side, and
 * later segments are joined with the operator on the right side. addFilterPart drops nulls and any
 * segment equal to one already added. setGlobal and checkConsistency walk the held segments.
 */
package com.norsanor.ibo.core.services.datastore.jdbc;

import com.norsanor.ibo.core.services.impl.server.query.QueryUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FilterSegmentList extends FilterSegment
    implements QueryUtilities.FilterPartContainer
{
    public FilterSegmentList(String operator)
    {
        // A list has no mapping of its own and is never marked as a left outer join, so
        // checkConsistency() expects every nested segment to be unmarked.
        super(null, false, 0, false);
        filterSegments = new LinkedList();
        first = null;
        createdSegments = new HashSet();
        this.operator = operator;
    }

    /**
     * Holds only the segments added after the first; getSegments includes the first one as well.
     */
    public FilterSegment[] getFilterParts()
    {
        return (FilterSegment[])filterSegments.toArray(new FilterSegment[0]);
    }

    public Object getLeftSide()
    {
        if(first == null)
        {
            return "";
        } else
        {
            StringBuffer sb = new StringBuffer();
            sb.append(first.getLeftSide());
            sb.append(" ");
            sb.append(first.getOperator());
            sb.append(" ");
            sb.append(first.getRightSide());
            sb.append(" ");
            return sb.toString();
        }
    }

    /**
     * Stays empty until a second segment is added, so a lone first segment is not followed by a
     * dangling operator.
     */
    public Object getOperator()
    {
        if(first == null || filterSegments.size() == 0)
            return "";
        else
            return operator;
    }

    public Object getRealOperator()
    {
        return operator;
    }

    /**
     * With operator AND and later segments B and C, this gives a space, then B's left side, a
     * space, B's operator and B's right side, then " AND ", then the same pieces for C.
     */
    public Object getRightSide()
    {
        StringBuffer ret = new StringBuffer();
        for(Iterator iter = filterSegments.iterator(); iter.hasNext();)
        {
            if(ret.length() > 0)
                ret.append(" ").append(operator).append(" ");
            FilterSegment fs = (FilterSegment)iter.next();
            ret.append(" ").append(fs.getLeftSide()).append(" ").append(fs.getOperator()).append(fs.getRightSide());
        }

        return ret.toString();
    }

    public List getSegments()
    {
        List ret = new ArrayList();
        if(first != null)
            ret.add(first);
        if(filterSegments != null)
            ret.addAll(filterSegments);
        return ret;
    }

    public boolean checkConsistency()
    {
        return checkConsistency(isLeftOuterJoin());
    }

    public boolean checkConsistency(boolean leftOuterJoin)
    {
        for(Iterator iter = getSegments().iterator(); iter.hasNext();)
        {
            FilterSegment segment = (FilterSegment)iter.next();
            if(segment.isLeftOuterJoin() != leftOuterJoin)
                return false;
            if(segment instanceof FilterSegmentList && !((FilterSegmentList)segment).checkConsistency(leftOuterJoin))
                return false;
        }

        return true;
    }

    public void addFilterPart(FilterSegment segment)
    {
        if(segment == null)
            return;
        // Duplicates are found with the segments' own equals and hashCode, so two distinct but
        // equal conditions are kept only once.
        if(createdSegments.contains(segment))
            return;
        createdSegments.add(segment);
        if(first == null)
            first = segment;
        else
            filterSegments.add(segment);
    }

    public String toSQL()
    {
        // a single segment is rendered on its own, without the list operator
        if(first == null || createdSegments.size() > 1)
            return super.toSQL();
        else
            return first.toSQL();
    }

    public void setGlobal(boolean value)
    {
        for(Iterator iter = createdSegments.iterator(); iter.hasNext();)
        {
            FilterSegment fs = (FilterSegment)iter.next();
            fs.setGlobal(value);
        }

    }

    private String operator;
    private List filterSegments;
    private FilterSegment first;
    private Set createdSegments;
}
