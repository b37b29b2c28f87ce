package com.norsanor.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map that keeps its keys in insertion order and gives access by index. Putting a value for a
 * key that is already there replaces the value and keeps the key's position.
 */
public class OrderedMap {

    private List keys = new ArrayList();

    private Map values = new HashMap();

    public int size() {
        return keys.size();
    }

    public Object getKeyAt(int index) {
        return keys.get(index);
    }

    public Object getValueAt(int index) {
        return values.get(keys.get(index));
    }

    public boolean containsKey(Object key) {
        return values.containsKey(key);
    }

    public Object get(Object key) {
        return values.get(key);
    }

    /**
     * @return the value replaced, or null if the key is new
     */
    public Object put(Object key, Object value) {
        if (!values.containsKey(key)) {
            keys.add(key);
        }
        return values.put(key, value);
    }

    /**
     * @return the value removed, or null if there was none
     */
    public Object remove(Object key) {
        keys.remove(key);
        return values.remove(key);
    }

    public void clear() {
        keys.clear();
        values.clear();
    }

    /**
     * @return the keys in their order, read only
     */
    public List keys() {
        return Collections.unmodifiableList(keys);
    }
}
