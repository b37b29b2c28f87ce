/*
 * Orders objects by a list of order-by segments. Each segment names a navigation path and a mode.
 * Values are read along that path, nulls and Comparables are compared, and a later segment is
 * consulted only when an earlier one ties.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOrderBySegment;
import com.norsanor.ibo.mapping.CollectionMapping;
import com.norsanor.ibo.mapping.Mapping;

import java.util.Comparator;
import java.util.List;

/**
 * This implementation of a comparator is able to sort objects by according to an order specification
 * 
 */
public class QueryComparator implements Comparator {
    private IQLOrderBySegment[] orderElements;

    public QueryComparator(IQLOrderBySegment[] elements) {
        this.orderElements = elements;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof QueryComparator)) {
            return false;
        }
        // Equality and hashing depend on the identity of the segment array, not on its contents.
        return this.orderElements == ((QueryComparator) o).orderElements;
    }

    public int hashCode() {
        return this.orderElements.hashCode();
    }

    public int compare(Object o1, Object o2) {
        if (o1 != o2) {
            return compare(o1, o2, 0);
        }
        else {
            return 0;
        }
    }

    private int compare(Object o1, Object o2, int idx) {
        // Because the last segment returns 0 on a tie, this line is reached only with zero
        // segments, and then any two distinct objects compare as -1.
        if (idx >= orderElements.length) {
            return -1;
        }
        IQLOrderBySegment segment = orderElements[idx];
        IQLNavigation components = segment.getNavigation();
        int iAscending = 1;

        String asc = segment.getOrderMode();
        // Any order mode other than "descending" is treated as ascending.
        if (asc.equals("descending")) {
            iAscending = -1;
        }
        Object value1 = getProperty(o1, components, 0);
        Object value2 = getProperty(o2, components, 0);

        // When both values are null, 0 is returned at once and later segments are not consulted.
        if ((value1 == null) && (value2 == null)) {
            return 0;
        }
        if (value2 == null) {
            return 1 * iAscending;
        }
        // In ascending order a null sorts before a non-null value, and in descending order it
        // sorts after.
        if (value1 == null) {
            return -1 * iAscending;
        }
        int value = compareValues(value1, value2);
        if (value != 0) {
            return value * iAscending;
        }
        if (idx == orderElements.length - 1) {
            return 0;
        }
        return compare(o1, o2, idx + 1);
    }

    private Object getProperty(Object o, IQLNavigation properties, int idx) {
        if (o == null) {
            return null;
        }
        if (properties == null) {
            return null;
        }
        List plist = properties.asList();
        if (idx >= plist.size()) {
            return null;
        }

        IQLNavigationElement ppart = (IQLNavigationElement) plist.get(idx);
        Mapping mapping = (Mapping) ((IQLFieldAccess) ppart).getIQLField();

        // The path is followed field by field; a null step or a collection-mapped step yields
        // null, so the object is treated like a null value for ordering.
        if (!(mapping instanceof CollectionMapping)) {
            Object stepObject = ReflectionUtils.getContentByJDO(o, mapping);
            if (stepObject == null) {
                return null;
            }
            if (idx == plist.size() - 1) {
                return stepObject;
            }
            return getProperty(stepObject, properties, idx + 1);
        }
        else {// a collection(as result) is not part of ordering!
            return null;
        }
    }

    private int compareValues(Object o1, Object o2) {
        // Values that are not Comparable compare as equal, which passes the decision to the next
        // segment.
        if (o1 instanceof Comparable) {
            Comparable c1 = (Comparable) o1;
            Comparable c2 = (Comparable) o2;
            return c1.compareTo(c2);
        }
        return 0;
    }

}
