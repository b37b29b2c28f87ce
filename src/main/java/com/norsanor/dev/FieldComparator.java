/*
 * Orders two objects by one field read through FieldAccessUtils, using the descriptor's own
 * comparator when it has one and otherwise natural ordering with nulls first; the descending flag
 * negates the outcome. The setter keeps the descriptor non-null, so compare never checks it.
 */
package com.norsanor.dev;

import java.util.Comparator;

/**
 * Compares fields of Java objects for relative order.
 */
public class FieldComparator implements Comparator {
    private FieldAccessDescriptor m_fieldAccessDescriptor;
    private boolean m_descending;

    public FieldComparator(FieldAccessDescriptor fieldAccessDescriptor) {
        this(fieldAccessDescriptor, false);
    }

    public FieldComparator(FieldAccessDescriptor fieldAccessDescriptor, boolean descending) {
        setFieldAccessDescriptor(fieldAccessDescriptor);
        setDescending(descending);
    }

    public FieldAccessDescriptor getFieldAccessDescriptor() 
    { return m_fieldAccessDescriptor; }
    public void setFieldAccessDescriptor(FieldAccessDescriptor fieldAccessDescriptor)
    {
        if (fieldAccessDescriptor == null)
            throw new IllegalArgumentException("Invalid field access descriptor: null");
        m_fieldAccessDescriptor = fieldAccessDescriptor;
    }
    
    public boolean isDescending() { return m_descending; }
    public void setDescending(boolean descending) { m_descending = descending; }
    
    public int compare(Object o1, Object o2) {
        Object value1 = null;
        Object value2 = null;
        try {
            value1 = FieldAccessUtils.getFieldValue(o1, m_fieldAccessDescriptor);
            value2 = FieldAccessUtils.getFieldValue(o2, m_fieldAccessDescriptor);
        } catch (FieldAccessException ex) {
            // A failure reading either value makes the pair compare as equal instead of throwing,
            // so a sort keeps going.
            return 0;
        }
        
        int result = 0;
        
        Comparator comparator = m_fieldAccessDescriptor.getComparator();
        if (comparator != null)
            result = comparator.compare(value1, value2);
        else {
            // Without a custom comparator, null sorts before any value and two nulls are equal;
            // for example null against "a" gives -1, and 1 once descending is set. Non-null values
            // must be Comparable or the cast throws ClassCastException.
            if ((value1 == null) && (value2 != null))
                result = -1;
            else
            if ((value1 != null) && (value2 == null))
                result = 1;
            else
            if ((value1 == null) && (value2 == null))
                result = 0;
            else
                result = ((Comparable) value1).compareTo(value2);
        }
        
        if (m_descending)
            result = -result;
        
        return result;
    }
}
