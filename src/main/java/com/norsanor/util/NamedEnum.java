package com.norsanor.util;

import java.util.ArrayList;

/**
 * Implements an enum with names for each enum value
 */
public class NamedEnum {
    /**
     * Create an enum by supplying symbolic names for the separate enum values.
     * The values are assumed to be sorted 0-n.
     *
     * @param names Supply with a value for each enum value.
     */
    public NamedEnum(String[] names, int defaultValue) {
        nameList = new ArrayList(names.length);
        for(int i = 0; i < names.length;++i)
            nameList.add(names[i]);
        this.defaultValue = defaultValue;
    }
    /**
     * Return the symbolic name for a given enum value. If the value is not
     * present or exceed the size of the enum null is returned.
     *
     * @param value Value to return name for
     * @return Symbolic name of enum value
     */
    public String getName(int value) {
        if(value >= 0 && value < nameList.size())
            return(String)nameList.get(value);
        else
            return null;
    }
    /**
     * Return the value for a given symbolic name.
     *
     * @param name The symbolic name.
     * @return Enum value or -1 if name is not found
     */
    public int getValue(String name) {
        int index = nameList.indexOf(name);
        if(index >= 0)
            return index;
        else
            return -1;
    }
    /**
     * Return the size of this enum.
     */
    public int getSize() {
        return nameList.size();
    }
    /**
     * Get a default value for the enum.
     */
    public int getDefaultValue() {
        return defaultValue;
    }

    private ArrayList nameList;
    private int defaultValue;
}
