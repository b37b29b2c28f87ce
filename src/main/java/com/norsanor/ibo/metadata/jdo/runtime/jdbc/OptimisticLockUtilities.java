package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p/>
 * This class contain some methods that support implementation of optimistic
 * locking
 * <p/>
 */
public class OptimisticLockUtilities {

    public static final String DEFAULT_PROVIDER_NAME = "default";

    /**
     * Returns all provider names that can be used.
     * @return a String [] with all provider names.
     */
    public static String [] getProviderNames() {
        Set keySet = getProviderMapping().keySet();
        // The order of the returned names follows HashMap iteration and is not fixed.
        return (String []) keySet.toArray(new String[keySet.size()]);
    }

    /**
     * Locates the provider class for the name passed. If name is
     * a shortcut (timestamp) returns the actual provider classname.
     * If name is a full class name returns unchanged name.
     *
     * @param name a provider name or class.
     * @return a provider class name.
     */
    public static String getProviderClassName(String name) {
        if (name == null) {
            //returns default
            return (String) getProviderMapping().get(DEFAULT_PROVIDER_NAME);
        }

        // Shortcut lookup ignores case. Unknown names are returned as class names. Unlike the
        // generator utilities, no name yields null here.
        String className = (String) getProviderMapping().get(name.toLowerCase());

        if (className != null) return className;

        return name;
    }

    private static Map  providerMapping = new HashMap();

    static  {
        // "default" and "timestamp" resolve to the same provider class.
        providerMapping.put(DEFAULT_PROVIDER_NAME,"com.norsanor.ibo.mapping.impl.TimeStampLockProvider");
        providerMapping.put("timestamp","com.norsanor.ibo.mapping.impl.TimeStampLockProvider");
        providerMapping.put("version","com.norsanor.ibo.mapping.impl.VersionLockProvider");
    }

    private static Map  getProviderMapping() {
        return providerMapping;
    }
}
