package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ObjectIdGeneratorUtilities {

    public static final String DEFAULT_GENERATOR_NAME = "default";
    public static final String NO_GENERATOR_NAME = "none";

    public static final String SEQUENCETABLE_CLASS = "com.norsanor.ibo.core.services.identity.jdbc.SequenceTable";
    public static final String SEQUENCETABLE_APPID_CLASS = "com.norsanor.ibo.core.services.identity.jdbc.ApplicationIdSequenceTable";

    /**
     * Returns all generator names that can be used.
     * @return a String [] with all generator names.
     */
    public static String [] getGeneratorNames() {
        Set keySet = getGeneratorMapping().keySet();
        // The order of the returned names follows HashMap iteration, so callers must not rely on
        // it.
        return (String []) keySet.toArray(new String[keySet.size()]);
    }

    /**
     * Locates the generator class for the name passed. If name is
     * a shortcut (sequence) returns the actual generator class name.
     * If name is a full class name returns unchanged name.
     *
     * @param name a generator name or class.
     * @return a generator class name.
     */
    public static String getGeneratorClassName(String name) {
        if (name == null) {
            //returns default
            return (String) getGeneratorMapping().get(DEFAULT_GENERATOR_NAME);
        }

        // "none" in any letter case means no generator and yields null; it is checked before the
        // map lookup, so it can never be taken as a class name.
        if (name.equalsIgnoreCase(NO_GENERATOR_NAME)) return null;

        // Map keys are all lower case, so "Sequence" and "SEQUENCE" resolve alike; a name not in
        // the map is returned unchanged as a class name.
        String className = (String) getGeneratorMapping().get(name.toLowerCase());

        if (className != null) return className;

        return name;
    }

    private static Map  generatorMapping = new HashMap();

    static  {
        // "default" and "sequence" resolve to the same class.
        generatorMapping.put(DEFAULT_GENERATOR_NAME,SEQUENCETABLE_CLASS);
        generatorMapping.put("sequence",SEQUENCETABLE_CLASS);
        generatorMapping.put("sequence_appid",SEQUENCETABLE_APPID_CLASS);
    }

    private static Map  getGeneratorMapping() {
        return generatorMapping;
    }
}
