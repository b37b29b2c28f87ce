/*
 * Static helpers that join a collection's elements into one string and build intersection and
 * union lists of two collections, keeping encounter order.
 */
package com.norsanor.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CollectionUtils {
    public static String toString(Collection c) {
        // The platform line separator is the default, so each element goes on its own line.
        return toString(c,System.getProperty("line.separator"));
    }
    public String toString() {
        return super.toString();
    }
    public static String toString(Collection c, String separator) {
        String s = new String();
        Iterator it = c.iterator();
        // The separator goes only between elements, so an empty collection yields an empty string.
        boolean first = true;
        while(it.hasNext()){
            if(!first){
                s += separator;
            } else {
                first = false;
            }
            s += it.next().toString();
        }
        return s;
    }
    /*
     * Returns a list containing all the objects that exists in both specified collections
     */
    public static List and(Collection c1, Collection c2) {
        List res = new ArrayList();
        Iterator it = c1.iterator();
        while(it.hasNext()){
            Object obj = it.next();
            // The result keeps c1's order and its repeats: [a,a,b] with [a] gives [a,a].
            if(c2.contains(obj))
                res.add(obj);
        }
        return res;
    }
    public static List or(Collection c1, Collection c2) {
        List res = new ArrayList(c1);
        Iterator it = c2.iterator();
        while(it.hasNext()){
            Object obj = it.next();
            // c1's own repeats stay, while c2 adds each new element once: [a,b] with [b,c,c] gives
            // [a,b,c].
            if(!res.contains(obj))
                res.add(obj);
        }
        return res;
    }

}
