/*
 * Static helpers for object, int and char arrays. The Object[] set operations copy both arrays
 * into lists, combine them, and return an array of the runtime type given by the type argument. As
 * with List.toArray, a type array that is large enough is filled and returned; otherwise a new
 * array of its component type is created.
 */
package com.norsanor.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtils
{
    public String toString()
    {
        return super.toString();
    }

    public static String toString(Object[] a)
    {
        // Joins the elements with the platform line separator.
        return toString(a, System.getProperty("line.separator"));
    }

    public static String toString(Object[] a, String separator)
    {
        return CollectionUtils.toString(Arrays.asList(a), separator);
    }

    /**
     * Compares with equals, so null elements and a null obj can match; returns -1 when obj is
     * absent.
     */
    public static int indexOf(Object[] a, Object obj)
    {
        return Arrays.asList(a).indexOf(obj);
    }

    public static boolean contains(Object[] a, Object obj)
    {
        return Arrays.asList(a).contains(obj);
    }

    /**
     * Linear search that returns the first index of el, or -1 if it is absent.
     */
    public static int indexOf(int[] a, int el)
    {
        for (int i = 0; i < a.length; i++)
            if (a[i] == el) return i;
        return -1;
    }

    public static boolean contains(int[] a, int el)
    {
        return indexOf(a, el) >= 0;
    }

    public static int indexOf(char[] a, char el)
    {
        for (int i = 0; i < a.length; i++)
            if (a[i] == el) return i;
        return -1;
    }

    public static boolean contains(char[] a, char el)
    {
        return indexOf(a, el) >= 0;
    }

    /**
     * Keeps every element of both arrays, duplicates included: {a,b} plus {b} gives {a,b,b}.
     */
    public static Object[] add(Object[] a1, Object[] a2, Object[] type)
    {
        List list1 = new ArrayList(Arrays.asList(a1));
        List list2 = new ArrayList(Arrays.asList(a2));
        list1.addAll(list2);
        return list1.toArray(type);
    }

    /**
     * Removes every occurrence of any element found in a2: {a,b,a} minus {a} gives {b}.
     */
    public static Object[] substract(Object[] a1, Object[] a2, Object[] type)
    {
        List list1 = new ArrayList(Arrays.asList(a1));
        List list2 = new ArrayList(Arrays.asList(a2));
        list1.removeAll(list2);
        return list1.toArray(type);
    }

    public static Object[] and(Object[] a1, Object[] a2, Object[] type)
    {
        return CollectionUtils.and(
            new ArrayList(Arrays.asList(a1)),
            new ArrayList(Arrays.asList(a2)))
            .toArray(type);
    }

    public static Object[] or(Object[] a1, Object[] a2, Object[] type)
    {
        return CollectionUtils.or(
            new ArrayList(Arrays.asList(a1)),
            new ArrayList(Arrays.asList(a2)))
            .toArray(type);
    }
}
