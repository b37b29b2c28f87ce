/*
 * Collects JDO and product-specific options into a private Properties map and turns them into a
 * sealed PersistenceManagerFactoryImpl. A constructor fills the map from a Properties or a Map.
 * Then newPersistenceManagerFactory loads the factory class, reads each option through a typed
 * getter with a fixed default, applies it through a setter, attaches a pool configuration and
 * seals the result. The getters accept a value stored either as its own type or as a String, so
 * options from a properties file and typed values from a Map both work. Lookups read only the
 * private map, never the entries of this object as a Properties.
 */
package com.norsanor.ibo.client;

import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.impl.server.rm.pool.ibods.IntelliBOPoolConfiguration;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class PersistenceManagerFactoryProperties extends Properties {

    private static final long serialVersionUID = 7534716478640963049L;

    // JDO standard
    public static final String javax_jdo_PersistenceManagerFactoryClass = 
        "javax.jdo.PersistenceManagerFactoryClass";

    public static final String javax_jdo_option_Optimistic =
        "javax.jdo.option.Optimistic";

    public static final String javax_jdo_option_RetainValues =
        "javax.jdo.option.RetainValues";

    public static final String javax_jdo_option_RestoreValues =
        "javax.jdo.option.RestoreValues";

    public static final String javax_jdo_option_IgnoreCache =
        "javax.jdo.option.IgnoreCache";

    public static final String javax_jdo_option_NontransactionalRead =
        "javax.jdo.option.NontransactionalRead";
        
    public static final String javax_jdo_option_NontransactionalWrite = 
        "javax.jdo.option.NontransactionalWrite";

    public static final String javax_jdo_option_Multithreaded = 
        "javax.jdo.option.Multithreaded";

    public static final String javax_jdo_option_ConnectionUserName = 
        "javax.jdo.option.ConnectionUserName";

    public static final String javax_jdo_option_ConnectionPassword = 
        "javax.jdo.option.ConnectionPassword";

    public static final String javax_jdo_option_ConnectionURL = 
        "javax.jdo.option.ConnectionURL";

    public static final String javax_jdo_option_ConnectionDriverName = 
        "javax.jdo.option.ConnectionDriverName";

    public static final String javax_jdo_option_ConnectionFactoryName = 
        "javax.jdo.option.ConnectionFactoryName";

    public static final String javax_jdo_option_ConnectionFactory2Name =
       "javax.jdo.option.ConnectionFactory2Name";

    public static final String javax_jdo_option_DetachAllOnCommit =
       "javax.jdo.option.DetachAllOnCommit";

    // IntelliBO specific
    public static final String com_norsanor_ibo_option_ConnectionInfoName =
        "com.norsanor.ibo.option.ConnectionInfoName";

    /**
     * Takes precedence over ConnectionInfoName; ConnectionInfoName is read only as the fallback
     * for this option.
     */
    public static final String com_norsanor_ibo_option_DatabaseSupportClassName =
        "com.norsanor.ibo.option.DatabaseSupportClassName";

    public static final String com_norsanor_ibo_option_DatabaseSupportRules =
        "com.norsanor.ibo.option.DatabaseSupportRules";

    /**
     * Read only when present; otherwise the pool configuration keeps its own maximum size.
     */
    public static final String com_norsanor_ibo_option_ConnectionPoolMaxSize =
        "com.norsanor.ibo.option.ConnectionPoolMaxSize";

    public static final String com_norsanor_ibo_option_Logging =
        "com.norsanor.ibo.option.Logging";

    public static final String com_norsanor_ibo_option_EnableSharedCache = 
        "com.norsanor.ibo.option.EnableSharedCache";
    
    public static final String com_norsanor_ibo_option_QueryFetchAll = 
        "com.norsanor.ibo.option.Query.FetchAll";

    /**
     * This and StatementBatchTypes are integers that default to 0 when absent.
     */
    public static final String com_norsanor_ibo_option_StatementBatchSize =
        "com.norsanor.ibo.option.StatementBatchSize";

    public static final String com_norsanor_ibo_option_StatementBatchTypes =
        "com.norsanor.ibo.option.StatementBatchTypes";

    /**
     * Replaces the map made by the field initializer with another empty one, so a factory built
     * from this instance uses every default.
     */
    public PersistenceManagerFactoryProperties() {
        pmProps = new Properties();
    }

    /**
     * Relies on pmProps already existing: Java runs field initializers before the constructor
     * body, wherever the field is declared. Entries are copied by putAll, so later changes to the
     * argument are not seen, and a null argument fails in putAll.
     */
    public PersistenceManagerFactoryProperties(Properties properties) {
        pmProps.putAll(properties);
    }

    /**
     * A null map leaves the options empty. Entries with a null value are skipped because a
     * Hashtable-based Properties rejects null values.
     */
    public PersistenceManagerFactoryProperties(Map map) {
        if (map != null) {
            Iterator iter = map.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                Object value = map.get(key);
                if (value != null) {
                    pmProps.put(key, value);
                }
            }
        }
    }

    public PersistenceManagerFactoryImpl newPersistenceManagerFactory(
        ClassLoader cLoader) {
        // With no loader given, the factory class is loaded through the loader that loaded this
        // class.
        if (cLoader == null) {
            cLoader = getClass().getClassLoader();
        }
        // The implementation class is named as a string, created reflectively through the chosen
        // loader and then cast.
        PersistenceManagerFactoryImpl impl =
            (PersistenceManagerFactoryImpl)JDOUtilities.newInstance(cLoader,
            null, "com.norsanor.ibo.client.PersistenceManagerFactoryImpl");
        // Defaults when an option is absent: Optimistic, RestoreValues and NontransactionalRead
        // are on; RetainValues, IgnoreCache, NontransactionalWrite and Multithreaded are off.
        impl.setOptimistic(
            getBoolean(javax_jdo_option_Optimistic, true));
        impl.setRetainValues(
            getBoolean(javax_jdo_option_RetainValues, false));
        impl.setRestoreValues(
            getBoolean(javax_jdo_option_RestoreValues, true));
        impl.setIgnoreCache(
            getBoolean(javax_jdo_option_IgnoreCache, false));
        impl.setNontransactionalRead(
            getBoolean(javax_jdo_option_NontransactionalRead, true));
        impl.setNontransactionalWrite(
            getBoolean(javax_jdo_option_NontransactionalWrite, false));
        impl.setMultithreaded(
            getBoolean(javax_jdo_option_Multithreaded, false));
        // Connection settings default to null. A value stored as a non-String, such as an Integer
        // under the URL key, also yields null; see getString.
        impl.setConnectionUserName(
            getString(javax_jdo_option_ConnectionUserName, null));
        impl.setConnectionPassword(
            getString(javax_jdo_option_ConnectionPassword, null));
        impl.setConnectionURL(
            getString(javax_jdo_option_ConnectionURL, null));
        impl.setConnectionDriverName(
            getString(javax_jdo_option_ConnectionDriverName, null));
        impl.setConnectionFactoryName(
            getString(javax_jdo_option_ConnectionFactoryName, null));
        impl.setConnectionFactory2Name(
            getString(javax_jdo_option_ConnectionFactory2Name, null));
        impl.setDetachAllOnCommit(
            getBoolean(javax_jdo_option_DetachAllOnCommit, false));
        // With only ConnectionInfoName=X set, X becomes the database support class name. With both
        // options set, DatabaseSupportClassName wins, and with neither set the name is null.
        impl.setDatabaseSupportClassName(
            getString(com_norsanor_ibo_option_DatabaseSupportClassName, 
                getString(com_norsanor_ibo_option_ConnectionInfoName, null)));

        impl.setLogging(
            getBoolean(
                PersistenceManagerFactoryProperties.com_norsanor_ibo_option_Logging,
                false));

        // Shared caching is on unless the option turns it off.
        impl.setEnableSharedCache(
            getBoolean(
                PersistenceManagerFactoryProperties.com_norsanor_ibo_option_EnableSharedCache, 
                true));

        impl.setQueryFetchAll(getBoolean(com_norsanor_ibo_option_QueryFetchAll, false));
        
        // Accepts an Integer or a numeric String, for example "50" gives 50.
        impl.setStatementBatchSize(
            getInteger(
                    PersistenceManagerFactoryProperties.com_norsanor_ibo_option_StatementBatchSize,
                    0));

        impl.setStatementBatchTypes(
                getInteger(
                    PersistenceManagerFactoryProperties.com_norsanor_ibo_option_StatementBatchTypes,
                    0));

        // A pool configuration is always attached. Its maximum size is set only when the option is
        // present.
        IntelliBOPoolConfiguration poolConfig = new IntelliBOPoolConfiguration();
        // A non-numeric String here, such as "ten", makes getInteger throw NumberFormatException,
        // and no factory is returned.
        if (hasProperty(com_norsanor_ibo_option_ConnectionPoolMaxSize)) {
            poolConfig.setMaximumSize(getInteger(com_norsanor_ibo_option_ConnectionPoolMaxSize, 5));
        }
        impl.setConnectionPoolConfiguration(poolConfig);

        // Sealing happens only after every option and the pool configuration have been applied.
        impl.setSealed(true);
        return impl;
    }

    /**
     * Holds every option that newPersistenceManagerFactory reads. It is initialized here so the
     * Properties and Map constructors can fill it.
     */
    private Properties pmProps = new Properties();

    /**
     * A value of any type stored under the key counts as present, as getInteger accepts both an
     * Integer and a String.
     */
    private boolean hasProperty(String key) {
        return (pmProps.get(key) != null);
    }

    /**
     * Properties.getProperty returns null for non-String values, so they yield the default here.
     */
    private String getString(String key, String def) {
        return pmProps.getProperty(key, def);
    }

    /**
     * A stored Integer is returned as is. A String is parsed, so "20" gives 20 and "abc" throws
     * NumberFormatException. Any other type fails the String cast with ClassCastException. Only an
     * absent key yields def.
     */
    private Integer getInteger(String key, int def) {
        Integer result = null;
        Object value = pmProps.get(key);
        if (value != null) {
            if (value instanceof Integer) {
                result = (Integer)value;
            } else {
                result = new Integer((String)value);
            }
        }
        if (result == null) {
            result = new Integer(def);
        }
        return result;
    }

    /**
     * A String is read with Boolean(String), which is true only for "true" in any letter case. So
     * "TRUE" gives true, while "yes" or "1" gives false even where def is true. Other non-Boolean
     * types fail the String cast.
     */
    private boolean getBoolean(String key, boolean def) {
        boolean result = def;
        Object value = pmProps.get(key);
        if (value != null) {
            if (value instanceof Boolean) {
                result = ((Boolean)value).booleanValue();
            } else {
                result = new Boolean((String)value).booleanValue();
            }
        }
        return result;
    }
}
