/*
 * Holds the persistence settings for a factory or a single manager, filled either through setters
 * or from an XML configuration file read in the constructor. loadConfig reads the file into an
 * IBOConfiguration tree and passes it to a fixed sequence of loaders: logging, environment flags,
 * persistence-capable classes, connection resources, cache, security provider and query options.
 * Each loader copies entries from CNode/CEntry nodes into fields, mostly through the public
 * setters. Several setters only take effect while the mode is MODE_PMF, so in MODE_PM they leave
 * the value unchanged. Collaborators such as the security provider, statement sorter, JDOQL filter
 * manager and class loader are transient and built lazily on first request.
 */
package com.norsanor.ibo.conf.impl;

import com.norsanor.cache.conf.CacheConfiguration;
import com.norsanor.cache.impl.CacheConfigurationImpl;
import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.CEntry;
import com.norsanor.ibo.conf.CNode;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.conf.IBOConfiguration;
import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.LockManager;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.TransactionManager;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.datastore.jdbc.query.JDOQLFilterManager;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcrefint.StatementSorter;
import com.norsanor.ibo.core.services.impl.server.rm.pool.ibods.IntelliBOPoolConfiguration;
import com.norsanor.ibo.core.services.rm.FactoryProperties;
import com.norsanor.ibo.jdbc.database.DatabaseSupportConfiguration;
import com.norsanor.ibo.security.SecurityProvider;
import com.norsanor.ibo.security.impl.BasicSecurityProvider;
import com.norsanor.logging.LogHelper;
import com.norsanor.logging.LogManager;
import com.norsanor.logging.conf.LoggingConfiguration;
import com.norsanor.logging.impl.ConfigurationImpl;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.transaction.SystemException;

/**
 * A ConfigurationService used to configure IB/O configuration.
 * 
 * @see com.norsanor.ibo.conf.ConfigurationService
 */
public class ConfigurationServiceImpl implements ConfigurationService, Cloneable, Serializable {

    private static final long                          serialVersionUID                 = 4833074777466097706L;

    /** Clear foreign keys on delete. - default no */
    private boolean                                    clearForeignKeysOnDelete         = false;

    /**
     * This option determines if a new local connection should be acquired for a non-transactional write when using
     * non-transactional read. - default true
     */
    private boolean                                    cloneNTXConnectionOnDemand       = true;

    /**
     * Default data-store provider class; while null, getDefaultDataStoreServiceProvider answers
     * JDBCServiceProvider.
     */
    private Class                                      dsProvider;
    /**
     * Created on first call to getExtendedConfiguration; no loader here fills it from the file.
     */
    private ExtendedConfiguration                      extendedConfiguration            = null;
    /**
     * Holds ConnectionResourceConfiguration objects in insertion order, one per accepted
     * resource-entry, with duplicates by equals skipped in addConnectionResource.
     */
    private List                                       factoryProperties                = new ArrayList();

    /**
     * Set to true only at the very end of loadConfig, so it stays false when the file is missing
     * or any loader throws.
     */
    private boolean                                    isInitFromConfigurationFile;

    /** The singleton instance of the JDOQL filter manager to be shared with Query. */
    private transient JDOQLFilterManager               jdoqlFilterManager;

    /**
     * Filled from the file by loadCacheConfiguration, or created empty by getCacheConfiguration
     * when still null.
     */
    private CacheConfiguration                         m_cacheConfiguration;

    /** The cache location to be used with the RMF. */
    private int                                        m_cacheLocation                  = IBOConfiguration.CACHE_PMF;

    /**
     * One of JOIN_CLASSIC, JOIN_ANSI_Escape or JOIN_ANSI, chosen by the "join-style" environment
     * entry.
     */
    private int                                        m_joinStyle                      = JOIN_CLASSIC;

    /** The locking mode to be used with the RMF. - default none */
    private int                                        m_lockMode                       = LockManager.LOCK_MODE_NONE;

    /**
     * Must be non-null before applyLoggingConfiguration runs; loadLoggingConfiguration and
     * getLoggingConfiguration are the two places that set it.
     */
    private LoggingConfiguration                       m_logConfiguration;

    /** The state to which a persistence-capable object's state is reverted upon close. - default undefined */
    private int                                        m_objectStateAfterClose          = OBJECT_STATE_AFTER_CLOSE__UNDEFINED;

    /**
     * Set from the "optimistic" environment entry; independent of m_lockMode.
     */
    private boolean                                    m_optimistic                     = true;

    /** The maximum number of connections to keep in the PM pool. - default 0 */
    private int                                        m_pmPoolMax                      = 0;

    /** The minimum number of connections to keep in the PM pool. - default 0 */
    private int                                        m_pmPoolMin                      = 0;

    /** The time a PersistenceManager needs to wait for a connection, in ms. - default -1 */
    private int                                        m_pmPoolWait                     = -1;

    /**
     * Set from the "restore-values" environment entry.
     */
    private boolean                                    m_restoreValues                  = true;

    /**
     * One of RETRIEVE_DFG_ONLY, RETRIEVE_OBJECT or RETRIEVE_GRAPH, chosen by the "retrieve-policy"
     * entry.
     */
    private int                                        m_retrievePolicy                 = RETRIEVE_OBJECT;
    /**
     * Transient, so after deserialization getSecurityProvider falls back to a new
     * BasicSecurityProvider rather than the provider set from the file.
     */
    private transient SecurityProvider                 m_securityProvider;

    /**
     * Defaults to 0; set from the "statement-batch-size" environment entry.
     */
    private int                                        m_statementBatchSize;
    /**
     * Bit mask of update types excluded from batching; a "statement-batch-types" entry replaces
     * the default BATCH_DEFAULT value entirely with the OR of the listed flags.
     */
    private int                                        m_statementBatchTypes            = BATCH_DEFAULT;

    /**
     * The time in sec. that the data store has to respond to datastore requests. - default 0
     */
    private int                                        m_datastoreTimeout               = 0;

    /**
     * Built once by getStatementSorter from the configuration chosen at that moment; later changes
     * to the preorder flag do not rebuild it.
     */
    private transient StatementSorter                  m_statementSorter                = null;

    /** Whether to use the per tx NTX or to keep one NTX per thread. - default false */
    private boolean                                    m_useSharedNTX                   = false;

    /** If using non-transactional read, whether to use a TX instead of an NTX. - default false */
    private boolean                                    m_useTXasNTXifNeeded             = false;

    /**
     * Set from the "multithreaded" environment entry; not gated by mode, unlike rmMultithreaded.
     */
    private boolean                                    multithreaded;

    /**
     * Defaults to true; set from the "non-transactional-read" entry.
     */
    private boolean                                    nontransactionalRead             = true;

    /** Whether to allow datastore writes outside of the current TX. - default false */
    private boolean                                    nontransactionalWrite            = false;

    /**
     * Supplied by init; getTransactionTimeout and setTransactionTimeout look up the transaction
     * manager through it.
     */
    private transient NamingService                    ns;

    /**
     * Whether a PersistenceManager needs to wait until it can lock a persistence-capable object on which another
     * PersistenceManager wants to lock it. - default false
     */
    private boolean                                    pessimisticWait;

    /**
     * The only member that clone copies deeply, through getClone, so clones can change query
     * options independently.
     */
    private QueryConfiguration                         queryConfiguration               = new QueryConfiguration();
    /**
     * A set, so registering the same class twice keeps one entry; the order seen by
     * getRegisteredClasses follows the hash set and is not fixed.
     */
    private Set                                        registeredClasses                = new HashSet();
    /**
     * Set from the "retain-values" environment entry.
     */
    private boolean                                    retainValues                     = false;

    /** RMF: if true, the resource manager will be multi-threaded. - default true */
    private boolean                                    rmMultithreaded                  = true;

    /** The policy to be used with the RMF to handle incorrect case of user-provided prepared statements. */
    private int                                        scPolicy                         = SCP_NONE;

    /**
     * Default order delete, insert, update; Arrays.asList gives a fixed-size list, and
     * setDatastoreWriteOrder replaces it with an unmodifiable view.
     */
    private List                                       datastoreWriteOrder              = Arrays.asList(new String[] { "delete", "insert", "update" });
    /**
     * Transient; resolved lazily to the loader of this class when no loader was set.
     */
    private transient ClassLoader                      systemClassLoader;

    /** Perform statements ordering? - default no */
    private boolean                                    txrcStatementPreorder            = false;

    /**
     * If using ConfigurationServiceImpl and caches are activated, what use policy to apply to determine
     * if an object can be shared across calls or Transactions. ConfigurationServiceImpl only
     */
    private int                                        m_sharedCachePolicy              = SHAREDCACHENORESTRICTIONS;

    /** The string options for shared cache policy */
    private static final String[]                      SHAREDCACHEPOLICYOPTION          = { "no-restrictions", "restrain-to-dfg" };

    /**
     * Only changed through setDistributed, which ignores calls outside MODE_PMF.
     */
    private boolean                                    m_distributed                    = false;
    /**
     * Set from the "detach-all-on-commit" environment entry; not gated by mode.
     */
    private boolean                                    m_detachAllOnCommit;

    /**
     * Whether this configuration is used for a PM or a PMF; one of the MODE_ constants. - default MODE_PMF
     */
    private int                                        mode                             = MODE_PMF;

    /**
     * Mode value under which checkModePmf answers false, so the PMF-only setters become no-ops.
     */
    public static final int                            MODE_PM                          = 1;

    /**
     * Default mode; the constructor loads the file while this is still the mode, so PMF-only
     * settings from the file are always applied.
     */
    public static final int                            MODE_PMF                         = 2;

    /**
     * Loads the configuration from the resource "/ibo-config.xml"; a missing file only logs a
     * warning and leaves every field at its default.
     */
    public ConfigurationServiceImpl() {
        this("/ibo-config.xml");
    }

    /**
     * A null name skips file loading entirely, giving a configuration built only from field
     * defaults and later setter calls.
     */
    public ConfigurationServiceImpl(String config) {
        factoryProperties = new ArrayList();
        isInitFromConfigurationFile = false;
        if (config != null)
            loadConfig(config);
    }

    /**
     * Registers a connection resource for the factory; in MODE_PM the call is ignored without
     * error.
     */
    public void addConnectionResource(ConnectionResourceConfiguration fp) {
        if (!checkModePmf()) {
            return;
        }

        // Guards against a null list; the field initializer and constructor normally create it
        // already.
        if (factoryProperties == null) {
            factoryProperties = new ArrayList();
        }
        // Uses equals of ConnectionResourceConfiguration, so an equal resource added twice is
        // stored once.
        if (!factoryProperties.contains(fp)) {
            factoryProperties.add(fp);
        }
    }

    public boolean getClearForeignKeysOnDelete() {
        return clearForeignKeysOnDelete;
    }

    /**
     * Object.clone copies fields shallowly, so the factory-properties list, registered-class set
     * and other references stay shared between the original and the clone.
     */
    public Object clone() throws CloneNotSupportedException {
        ConfigurationServiceImpl csImpl = (ConfigurationServiceImpl) super.clone();

        // clone query configuration too
        csImpl.queryConfiguration = queryConfiguration.getClone();
        return csImpl;
    }

    /**
     * Holds no resources of its own, so there is nothing to release here.
     */
    public void close() {

    }

    /**
     * Lazily creates an empty CacheConfigurationImpl; once the file has loaded,
     * loadCacheConfiguration has already put the file's cache configuration here.
     */
    public CacheConfiguration getCacheConfiguration() {
        if (m_cacheConfiguration == null) {
            m_cacheConfiguration = new CacheConfigurationImpl();
        }
        return m_cacheConfiguration;
    }

    public int getCacheLocation() {
        return m_cacheLocation;
    }

    /**
     * Returns def when the entry is absent; when present, the entry's own getBoolean decides the
     * value.
     */
    private boolean getConfBoolean(CNode node, String entryKey, boolean def) {
        boolean result = def;
        CEntry ce = node.getEntry(entryKey);

        if (ce != null)
            result = ce.getBoolean();
        return result;
    }

    /**
     * Returns def when the entry is absent, otherwise the raw string value of the entry.
     */
    private String getConfString(CNode node, String entryKey, String def) {
        String result = def;
        CEntry ce = node.getEntry(entryKey);

        if (ce != null)
            result = ce.getValue();
        return result;
    }

    /**
     * Returns a new array in the order resources were added, or an empty array when the list is
     * null.
     */
    public ConnectionResourceConfiguration[] getConnectionResources() {
        if (factoryProperties == null) {
            return new ConnectionResourceConfiguration[0];
        }
        ConnectionResourceConfiguration result[] = (ConnectionResourceConfiguration[]) factoryProperties.toArray(new ConnectionResourceConfiguration[0]);
        return result;
    }

    /**
     * Falls back to JDBCServiceProvider.class while no provider has been set.
     */
    public Class getDefaultDataStoreServiceProvider() {
        if (dsProvider == null) {
            return JDBCServiceProvider.class;
        }

        return dsProvider;
    }

    public ExtendedConfiguration getExtendedConfiguration() {
        if (extendedConfiguration == null) {
            extendedConfiguration = new ExtendedConfiguration();
        }
        return extendedConfiguration;
    }

    /**
     * Creates the default filter manager on first use and hands the same instance to every later
     * caller; it is transient, so a deserialized copy builds a fresh one.
     */
    public JDOQLFilterManager getJDOQLFilterManager() {
        if (jdoqlFilterManager == null) {
            jdoqlFilterManager = JDOQLFilterManager.newDefaultFilterManager();
        }
        return jdoqlFilterManager;
    }

    public int getJoinStyle() {
        return m_joinStyle;
    }

    public int getLockMode() {
        return m_lockMode;
    }

    /**
     * Lazily creates a default logging configuration so setLogging can work even without a
     * configuration file.
     */
    public com.norsanor.logging.conf.LoggingConfiguration getLoggingConfiguration() {
        if (m_logConfiguration == null) {
            m_logConfiguration = new com.norsanor.logging.impl.ConfigurationImpl();
        }
        return m_logConfiguration;
    }

    public boolean getMultithreaded() {
        return multithreaded;
    }

    public boolean getNontransactionalRead() {
        return nontransactionalRead;
    }

    public boolean getNontransactionalWrite() {
        return nontransactionalWrite;
    }

    public int getObjectStateAfterClose() {
        return m_objectStateAfterClose;
    }

    public boolean getOptimistic() {
        return m_optimistic;
    }

    public boolean getPessimisticWait() {
        return pessimisticWait;
    }

    public int getPMPoolMax() {
        return m_pmPoolMax;
    }

    public int getPMPoolMin() {
        return m_pmPoolMin;
    }

    public int getPMPoolWait() {
        return m_pmPoolWait;
    }

    public QueryConfiguration getQueryConfiguration() {
        return queryConfiguration;
    }

    /**
     * Copies the set into a new array on every call; changes to the array do not affect the
     * registered set.
     */
    public Class[] getRegisteredClasses() {
        return (Class[]) registeredClasses.toArray(new Class[0]);
    }

    public boolean getRestoreValues() {
        return m_restoreValues;
    }

    public boolean getRetainValues() {
        return retainValues;
    }

    public int getRetrievePolicy() {
        return m_retrievePolicy;
    }

    public boolean getRMMultithreaded() {
        return rmMultithreaded;
    }

    /**
     * Lazily creates a BasicSecurityProvider; loadDataSourceConfiguration calls this to decode
     * encrypted credentials.
     */
    public com.norsanor.ibo.security.SecurityProvider getSecurityProvider() {
        if (m_securityProvider == null) {
            m_securityProvider = new BasicSecurityProvider();
        }
        return m_securityProvider;
    }

    public int getStatementBatchSize() {
        return m_statementBatchSize;
    }

    public int getStatementBatchTypes() {
        return m_statementBatchTypes;
    }

    public int getStatementCorrectionPolicy() {
        return scPolicy;
    }

    public int getDatastoreTimeout() {
        return m_datastoreTimeout;
    }

    /**
     * The sorter's configuration depends on isTXStatementPreorder at the time of the first call
     * only.
     */
    public StatementSorter getStatementSorter() {
        if (m_statementSorter == null) {
            // pass configuration to statement sorter
            m_statementSorter = new StatementSorter(getStatementSorterConfiguration());
        }
        return m_statementSorter;
    }

    /**
     * With preordering on, the sorter reads the named file as a resource; the name has no leading
     * slash, so "/fkrelations.xml" is the path actually requested. With preordering off, the
     * no-argument default configuration is used.
     */
    public StatementSorterConfiguration getStatementSorterConfiguration() {
        if (isTXStatementPreorder()) {
            String stmtSorterConfigurationFile = "fkrelations.xml";
            if (!stmtSorterConfigurationFile.startsWith("/")) {
                return StatementSorterConfiguration.getConfiguration("/" + stmtSorterConfigurationFile);
            } else {
                return StatementSorterConfiguration.getConfiguration(stmtSorterConfigurationFile);
            }
        } else
            return StatementSorterConfiguration.getConfiguration();
    }

    /**
     * Caches the loader of this class the first time it is requested; logSettings prints the field
     * directly, so it shows null until this or setSystemClassLoader has run.
     */
    public ClassLoader getSystemClassLoader() {
        if (systemClassLoader == null) {
            systemClassLoader = this.getClass().getClassLoader();
        }
        return systemClassLoader;
    }

    /**
     * Reads the timeout from the transaction manager registered as "MANAGER_TRANSACTION"; any
     * exception, including one raised because init was never called, yields 0.
     */
    public int getTransactionTimeout() {
        try {
            return ((TransactionManager) ns.getService("MANAGER_TRANSACTION")).getTransactionTimeout();
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Must be called before the transaction-timeout accessors can reach the transaction manager.
     */
    public void init(NamingService namingService) {
        ns = namingService;
    }

    /**
     * Answers whether a new local connection should be acquired for a non-transactional write when using
     * non-transactional read.
     * 
     * @return true if a new connection should be acquired
     */
    public boolean isCloneNTXConnectionOnDemand() {
        return cloneNTXConnectionOnDemand;
    }

    public boolean isInitFromConfigurationFile() {
        return isInitFromConfigurationFile;
    }

    /**
     * Answers whether ordering of statements with the UnitOfWork is enabled
     * 
     * @return true if preordering should be applied on the UOW statements
     */
    public boolean isTXStatementPreorder() {
        return txrcStatementPreorder;
    }

    /**
     * Answers whether the per tx NTX should be used, or one NTX per thread.
     * 
     * @return true if using a shared NTX is enabled
     */
    public boolean isUseSharedNTX() {
        return m_useSharedNTX;
    }

    /**
     * Answers whether a TX should be used for a non-transactional read instead of an NTX.
     * 
     * @return boolean
     */
    public boolean isUseTXasNTXifNeeded() {
        return m_useTXasNTXifNeeded;
    }

    /**
     * Copies both values from the parsed file and overwrites any cache configuration created
     * earlier by the getter.
     */
    private void loadCacheConfiguration(IBOConfiguration conf) {
        m_cacheLocation = conf.getCacheLocation();
        m_cacheConfiguration = conf.getCacheConfiguration();
    }

    /**
     * Reads the file with SAXConfigurationReader; a null result means the file was not found, so
     * only a warning is logged and isInitFromConfigurationFile stays false.
     */
    private void loadConfig(String configFile) {
        SAXConfigurationReader conReader = new SAXConfigurationReader();
        IBOConfiguration conf = conReader.readConfiguration(configFile);

        if (conf == null) {
            // raise warning
            D.warn("IBO.CONF", "Configuration file not found: " + configFile);
            return;
        }

        // Logging is applied first so that messages from the later loaders go through the
        // configured logging.
        loadLoggingConfiguration(conf);
        // Environment flags load before data sources because loadDataSourceConfiguration copies
        // cloneNTXConnectionOnDemand and useTXasNTXifNeeded into each FactoryProperties.
        loadEnvironmentConfiguration(conf);
        loadPCClasses(conf);
        // Runs before loadSecurityConfiguration, so encrypted credentials are decoded by the
        // provider that getSecurityProvider returns at this point, not by the one named in the
        // file.
        loadDataSourceConfiguration(conf);
        loadCacheConfiguration(conf);
        loadSecurityConfiguration(conf);
        loadQueryConfiguration(conf);
        // Reached only when every loader above returned without throwing.
        isInitFromConfigurationFile = true;
    }

    /**
     * Turns each top-level "resource-entry" node into a ConnectionResourceConfiguration and adds
     * it; other top-level nodes are skipped. A missing "type" entry or an unknown type throws a
     * runtime exception and stops the whole load.
     */
    private void loadDataSourceConfiguration(IBOConfiguration conf) {
        CNode[] dsRoot = conf.getNodes();
        FactoryProperties fp = null;
        String dsName = null;
        String name = null;
        for (int i = 0; i < dsRoot.length; i++) {
            CNode entryRoot = dsRoot[i];

            if (entryRoot.getName().equals("resource-entry")) {

                // type
                CEntry entry = entryRoot.getEntry("type");
                if (entry == null) {
                    throw ExceptionManager.createRuntimeException("IBO.CONF", "[IBO#1028]", "type=<type_not_found>");
                }
                String rType = entry.getValue();

                // name
                entry = entryRoot.getEntry("name");
                // Without a "name" entry the resource is named "SJDO_DEFAULT", so two unnamed
                // entries of the same type produce the same data-source name.
                if (entry == null)
                    name = "SJDO_DEFAULT";
                else
                    name = entry.getValue();

                // building the datasource name
                if (rType.equals("jdbc")) {
                    dsName = "jdbc/" + name;
                } else if (rType.equals("ds")) {
                    dsName = "ds/" + name;
                } else if (rType.equals("jca")) {
                    dsName = "jca/" + name;
                } else if (rType.equals("xa")) {
                    dsName = "xa/" + name;
                } else
                    throw ExceptionManager.createRuntimeException("IBO.CONF", "[IBO#1028]", "type=" + rType);

                // building the properties collection
                Properties resProps = new Properties();
                CNode propRoot = entryRoot.getNode("properties");
                if (propRoot != null) {
                    CEntry[] propKeys = propRoot.getEntries();
                    for (int p = 0; p < propKeys.length; p++) {
                        resProps.put(propKeys[p].getKey(), propKeys[p].getValue());
                    }
                }

                // creating the factory
                fp = new FactoryProperties();
                // The value must be the name of a public static field of java.sql.Connection, such
                // as TRANSACTION_READ_COMMITTED, whose int value is read by reflection; any other
                // name causes a wrapped runtime exception.
                entry = entryRoot.getEntry("transaction-isolation-level");
                if (entry != null) {
                    String til = entry.getValue();
                    try {
                        Field tilField = Connection.class.getField(til);
                        fp.setTransactionIsolationLevel(new Integer(tilField.getInt(null)));
                    } catch (Exception e) {
                        throw ExceptionManager.createRuntimeException("IBO.CONF", "[IBO#1035]", e, til);
                    }
                }

                // cloneNTXConnectionOnDemand
                fp.setCloneNTXConnectionOnDemand(isCloneNTXConnectionOnDemand());

                // useTXasNTXifNeeded
                fp.setUseTXasNTXifNedded(isUseTXasNTXifNeeded());

                // commit
                entry = entryRoot.getEntry("connection-commit");
                if (entry != null) {
                    String resConnectionCommit = entry.getValue();
                    fp.setConnectionCommit(new Boolean(resConnectionCommit));
                }

                // rollback
                entry = entryRoot.getEntry("connection-rollback");
                if (entry != null) {
                    String resConnectionRollback = entry.getValue();
                    fp.setConnectionRollback(new Boolean(resConnectionRollback));
                }

                // close
                entry = entryRoot.getEntry("connection-close");
                if (entry != null) {
                    String resConnectionClose = entry.getValue();
                    fp.setConnectionClose(new Boolean(resConnectionClose));
                }

                // pool reuse prior rollback
                entry = entryRoot.getEntry("pool-reuse-prior-rollback");
                if (entry != null) {
                    String respool = entry.getValue();
                    fp.setPoolReusePriorRollback(new Boolean(respool));
                }

                // commit on completion - commit connection
                entry = entryRoot.getEntry("completion-commit-connection-commit");
                if (entry != null) {
                    String resCompleteCommitDoCommit = entry.getValue();
                    fp.setCompleteCommitDoCommit(new Boolean(resCompleteCommitDoCommit));
                }
                // commit on completion - close connection
                entry = entryRoot.getEntry("completion-commit-connection-close");
                if (entry != null) {
                    String resCompleteCommitDoClose = entry.getValue();
                    fp.setCompleteCommitDoClose(new Boolean(resCompleteCommitDoClose));
                }
                // rollback on completion - rollback connection
                entry = entryRoot.getEntry("completion-rollback-connection-rollback");
                if (entry != null) {
                    String resCompleteRollbackDoRollback = entry.getValue();
                    fp.setCompleteRollbackDoRollback(new Boolean(resCompleteRollbackDoRollback));
                }
                // rollback on completion - close connection
                entry = entryRoot.getEntry("completion-rollback-connection-close");
                if (entry != null) {
                    String resCompleteRollbackDoClose = entry.getValue();
                    fp.setCompleteRollbackDoClose(new Boolean(resCompleteRollbackDoClose));
                }
                // transactional
                if (getConfBoolean(entryRoot, "transactional", true)) {
                    fp.setJdbcUrl(getConfString(entryRoot, "url", null));
                    fp.setJdbcDriverName(getConfString(entryRoot, "driver-name", null));
                    if (getConfString(entryRoot, "username", null) != null) {
                        fp.setUserName(getConfString(entryRoot, "username", null));
                    }
                    if (getConfString(entryRoot, "password", null) != null) {
                        fp.setPassword(getConfString(entryRoot, "password", null));
                    }
                    // Checked after the plain username, so when both are given the decoded
                    // encrypted value wins; the same order applies to the password.
                    if (getConfString(entryRoot, "encrypted-username", null) != null) {
                        fp.setUserName(getSecurityProvider().decode(getConfString(entryRoot, "encrypted-username", null)));
                    }
                    if (getConfString(entryRoot, "encrypted-password", null) != null) {
                        fp.setPassword(getSecurityProvider().decode(getConfString(entryRoot, "encrypted-password", null)));
                    }
                    fp.setJcaConnectionFactoryClassName(getConfString(entryRoot, "connection-factory", null));
                    fp.setJndiName(getConfString(entryRoot, "jndi-name", null));

                    fp.setOtherProperties(resProps);
                } else {
                    fp.setNonTxJdbcUrl(getConfString(entryRoot, "url", null));
                    fp.setNonTxJdbcDriverName(getConfString(entryRoot, "driver-name", null));
                    if (getConfString(entryRoot, "username", null) != null) {
                        fp.setNonTxUserName(getConfString(entryRoot, "username", null));
                    }
                    if (getConfString(entryRoot, "password", null) != null) {
                        fp.setNonTxPassword(getConfString(entryRoot, "password", null));
                    }
                    if (getConfString(entryRoot, "encrypted-username", null) != null) {
                        fp.setNonTxUserName(getSecurityProvider().decode(getConfString(entryRoot, "encrypted-username", null)));
                    }
                    if (getConfString(entryRoot, "encrypted-password", null) != null) {
                        fp.setNonTxPassword(getSecurityProvider().decode(getConfString(entryRoot, "encrypted-password", null)));
                    }

                    fp.setNonTXJcaConnectionFactoryClassName(getConfString(entryRoot, "connection-factory", null));
                    fp.setNonTxJndiName(getConfString(entryRoot, "jndi-name", null));

                    fp.setNonTxOtherProperties(resProps);
                }
                // getting the database support properties
                String dbSupportDriver = getConfString(entryRoot, "dbsupport-name", null);
                String dbSupportRules = null;
                String nativeConnectionProviderName = null;

                CNode dbSupportRoot = entryRoot.getNode("database-support");
                if (dbSupportDriver == null && dbSupportRoot != null) {
                    if (dbSupportRoot.getEntry("class-name") != null) {
                        dbSupportDriver = dbSupportRoot.getEntry("class-name").getValue();
                    }

                    if (dbSupportRoot.getEntry("rules") != null) {
                        dbSupportRules = dbSupportRoot.getEntry("rules").getValue();
                    }
                    if (dbSupportRoot.getEntry("native-connection-provider-name") != null) {
                        nativeConnectionProviderName = dbSupportRoot.getEntry("native-connection-provider-name").getValue();
                    }
                }

                // Created even when nothing was configured, in which case all three settings are
                // null.
                DatabaseSupportConfiguration dsc = new DatabaseSupportConfiguration();
                dsc.setClassName(dbSupportDriver);
                dsc.setRules(dbSupportRules);

                dsc.setNativeConnectionProviderName(nativeConnectionProviderName);
                // getting the pool configuration

                IntelliBOPoolConfiguration jdbcPoolConfig = null;
                CNode jdbcPoolRoot = entryRoot.getNode("pool-configuration");
                // Each pool entry is applied only when present, leaving the pool object's own
                // defaults for the rest; numeric entries are read with the entry's getInt.
                if (jdbcPoolRoot != null) {
                    jdbcPoolConfig = new IntelliBOPoolConfiguration();
                    if (jdbcPoolRoot.getEntry("shrink-frequency") != null) {
                        jdbcPoolConfig.setShrinkFrequency(new Integer(jdbcPoolRoot.getEntry("shrink-frequency").getInt()));
                    }

                    if (jdbcPoolRoot.getEntry("shrink-time-lag") != null) {
                        jdbcPoolConfig.setShrinkFrequency(new Integer(jdbcPoolRoot.getEntry("shrink-time-lag").getInt()));
                    }

                    if (jdbcPoolRoot.getEntry("login-delay") != null) {
                        jdbcPoolConfig.setLoginDelay(new Integer(jdbcPoolRoot.getEntry("login-delay").getInt()));
                    }

                    if (jdbcPoolRoot.getEntry("initial-wait-time") != null) {
                        jdbcPoolConfig.setLoginDelay(new Integer(jdbcPoolRoot.getEntry("initial-wait-time").getInt()));
                    }

                    if (jdbcPoolRoot.getEntry("shrink-size") != null) {
                        jdbcPoolConfig.setShrinkSize(new Integer(jdbcPoolRoot.getEntry("shrink-size").getInt()));
                    }

                    if (jdbcPoolRoot.getEntry("increase-size") != null) {
                        jdbcPoolConfig.setIncreaseSize(new Integer(jdbcPoolRoot.getEntry("increase-size").getInt()));
                    }

                    if (jdbcPoolRoot.getEntry("maximum-size") != null) {
                        jdbcPoolConfig.setMaximumSize(new Integer(jdbcPoolRoot.getEntry("maximum-size").getInt()));
                    }

                    if (jdbcPoolRoot.getEntry("minimum-size") != null) {
                        jdbcPoolConfig.setMinimumSize(new Integer(jdbcPoolRoot.getEntry("minimum-size").getInt()));
                    }

                    if (jdbcPoolRoot.getEntry("initial-size") != null) {
                        jdbcPoolConfig.setMinimumSize(new Integer(jdbcPoolRoot.getEntry("initial-size").getInt()));
                    }

                    if (jdbcPoolRoot.getEntry("synchronize-jdbc-driver") != null) {
                        jdbcPoolConfig.setSynchronizeJdbcDriver((jdbcPoolRoot.getEntry("synchronize-jdbc-driver").getBoolean()));
                    }

                    if (getConfString(jdbcPoolRoot, "test-statement", null) != null) {
                        jdbcPoolConfig.setTestStatement(getConfString(jdbcPoolRoot, "test-statement", null));
                    }

                    if (jdbcPoolRoot.getEntry("test-on-aquire-frequency") != null) {
                        jdbcPoolConfig.setTestOnAquireFrequency(new Integer(jdbcPoolRoot.getEntry("test-on-aquire-frequency").getInt()));
                    }
                    if (jdbcPoolRoot.getEntry("test-on-return-frequency") != null) {
                        jdbcPoolConfig.setTestOnReturnFrequency(new Integer(jdbcPoolRoot.getEntry("test-on-return-frequency").getInt()));
                    }
                }
                // Goes through addConnectionResource, so the resource is dropped if an equal one
                // is already listed.
                ConnectionResourceConfiguration crc = new ConnectionResourceConfiguration(name, dsName, fp, dsc, jdbcPoolConfig);
                addConnectionResource(crc);
            }
        }
    }

    /**
     * Applies each known key under the "environment" node through its setter; unknown keys are
     * ignored, and entries later in the list overwrite earlier ones with the same key.
     */
    private void loadEnvironmentConfiguration(IBOConfiguration conf) {
        CNode envRoot = conf.getNode("environment");

        // if environment configuration is not defined, use defaults
        if (envRoot == null) {
            return;
        }

        CEntry[] ceList = envRoot.getEntries();
        for (int i = 0; i < ceList.length; i++) {

            String key = ceList[i].getKey();
            // Checked by a separate if, so this key also falls through the else-if chain below,
            // where it matches nothing further.
            if (key.equals("clear-foreign-keys-on-delete")) {
                setClearForeignKeysOnDelete(ceList[i].getBoolean());
            }
            if (key.equals("optimistic")) {
                setOptimistic(ceList[i].getBoolean());
            } else if (key.equals("multithreaded")) {
                setMultithreaded(ceList[i].getBoolean());
            } else if (key.equals("rm-multithreaded")) {
                setRMMultithreaded(ceList[i].getBoolean());
            } else if (key.equals("retain-values")) {
                setRetainValues(ceList[i].getBoolean());
            } else if (key.equals("restore-values")) {
                setRestoreValues(ceList[i].getBoolean());
            } else if (key.equals("non-transactional-read")) {
                setNontransactionalRead(ceList[i].getBoolean());
            } else if (key.equals("non-transactional-write")) {
                setNontransactionalWrite(ceList[i].getBoolean());
            } else if (key.equals("use-tx-as-ntx")) {
                setUseTXasNTXifNeeded(ceList[i].getBoolean());
            } else if (key.equals("use-shared-ntx")) {
                setUseSharedNTX(ceList[i].getBoolean());
            } else if (key.equals("clone-ntx-connection")) {
                setCloneNTXConnectionOnDemand(ceList[i].getBoolean());
            } else if (key.equals("preorder-statements")) {
                setTXStatementPreorder(ceList[i].getBoolean());
            } else if (key.equals("pessimistic-wait")) {
                setPessimisticWait(ceList[i].getBoolean());
            } else if (key.equals("statement-batch-size")) {
                setStatementBatchSize(ceList[i].getInt());
            } else if (key.equals("datastore-timeout")) {
                setDatastoreTimeout(ceList[i].getInt());
            } else if (key.equals("pm-pool-min")) {
                setPMPoolMin(ceList[i].getInt());
            } else if (key.equals("pm-pool-max")) {
                setPMPoolMax(ceList[i].getInt());
            } else if (key.equals("pm-pool-wait")) {
                setPMPoolWait(ceList[i].getInt());
            } else if (key.equals("statement-correction")) {
                // Only "lowercase" and "uppercase" are recognised, case-sensitively; any other
                // value resets the policy to SCP_NONE.
                String sc = ceList[i].getValue();
                if (sc.equals("lowercase")) {
                    setStatementCorrectionPolicy(SCP_LOWERCASE);
                } else if (sc.equals("uppercase")) {
                    setStatementCorrectionPolicy(SCP_UPPERCASE);
                } else
                    setStatementCorrectionPolicy(SCP_NONE);
            } else if (key.equals("lock-mode")) {
                // Matching ignores case; unrecognised values leave the mode unchanged, and
                // setLockMode itself only accepts a change away from LOCK_MODE_NONE.
                final String NONE = "none";
                final String OPTIMISTIC = "optimistic";
                final String PESSIMISTIC = "pessimistic";
                String s = ceList[i].getValue();
                if (s != null) {
                    if (s.equalsIgnoreCase(NONE))
                        setLockMode(LockManager.LOCK_MODE_NONE);
                    if (s.equalsIgnoreCase(OPTIMISTIC))
                        setLockMode(LockManager.LOCK_MODE_OPTIMISTIC);
                    if (s.equalsIgnoreCase(PESSIMISTIC))
                        setLockMode(LockManager.LOCK_MODE_PESSIMISTIC);
                }
            } else if (key.equals("join-style")) {
                // Matching ignores case; an unrecognised value leaves the current join style
                // unchanged.
                String s = ceList[i].getValue();
                if (s != null) {
                    if (s.equalsIgnoreCase("classic"))
                        setJoinStyle(JOIN_CLASSIC);
                    if (s.equalsIgnoreCase("ansi-escape"))
                        setJoinStyle(JOIN_ANSI_Escape);
                    if (s.equalsIgnoreCase("ansi"))
                        setJoinStyle(JOIN_ANSI);
                }
            } else if (key.equals("retrieve-policy")) {
                // Matching ignores case; an unrecognised value leaves the current policy
                // unchanged.
                String s = ceList[i].getValue();
                if (s != null) {
                    if (s.equalsIgnoreCase("dfg-only"))
                        setRetrievePolicy(RETRIEVE_DFG_ONLY);
                    if (s.equalsIgnoreCase("object"))
                        setRetrievePolicy(RETRIEVE_OBJECT);
                    if (s.equalsIgnoreCase("graph"))
                        setRetrievePolicy(RETRIEVE_GRAPH);
                }
            } else if (key.equals("object-state-after-close")) {
                // Matching ignores case; an unrecognised value leaves the current state unchanged.
                String s = ceList[i].getValue();
                if (s != null) {
                    if (s.equalsIgnoreCase("transient"))
                        setObjectStateAfterClose(OBJECT_STATE_AFTER_CLOSE__TRANSIENT);
                    if (s.equalsIgnoreCase("detached"))
                        setObjectStateAfterClose(OBJECT_STATE_AFTER_CLOSE__DETACHED);
                    if (s.equalsIgnoreCase("undefined"))
                        setObjectStateAfterClose(OBJECT_STATE_AFTER_CLOSE__UNDEFINED);
                    if (s.equalsIgnoreCase("unusable"))
                        setObjectStateAfterClose(OBJECT_STATE_AFTER_CLOSE__UNUSABLE);
                    if (s.equalsIgnoreCase("debug"))
                        setObjectStateAfterClose(OBJECT_STATE_AFTER_CLOSE__DEBUG);
                }
            } else if (key.equals("detach-all-on-commit")) {
                setDetachAllOnCommit(ceList[i].getBoolean());
            } else if (key.equals("statement-batch-types")) {
                // Tokens are split on "|" and matched ignoring case; for example
                // "lob-fields|optimistic-lock-fields" gives BATCH_LOB_FIELDS |
                // BATCH_OPTIMISTIC_LOCK_FIELDS. Unknown tokens are skipped, and an empty value
                // sets the mask to 0.
                String s = ceList[i].getValue();
                if (s != null) {
                    int types = 0;
                    StringTokenizer st = new StringTokenizer(s, "|");
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        if (token.equalsIgnoreCase("optimistic-lock-fields")) {
                            types |= BATCH_OPTIMISTIC_LOCK_FIELDS;
                        }
                        if (token.equalsIgnoreCase("lob-fields")) {
                            types |= BATCH_LOB_FIELDS;
                        }
                    }
                    setStatementBatchTypes(types);
                }
            } else if (key.equals("distributed")) {
                setDistributed(ceList[i].getBoolean());
            } else if (key.equals("shared-cache-policy")) {
                // Unlike the other enumerated keys, an unknown value here throws from
                // sharedCachePolicyFromString instead of being ignored.
                String s = ceList[i].getValue();
                if (s != null) {
                    setSharedCachePolicy(sharedCachePolicyFromString(s));
                }
            } else if (key.equals("datastore-write-order")) {
                // Tokens are split on "-", trimmed and lower-cased; each known action is accepted
                // once because it is removed from knownActions on first use. For example
                // "update-insert" gives [update, insert] and warns that delete is missing, and
                // "insert-insert" warns about the second insert as unknown.
                String s = ceList[i].getValue();
                if (s != null) {
                    Set knownActions = new HashSet();
                    knownActions.add("insert");
                    knownActions.add("update");
                    knownActions.add("delete");

                    List writeOrder = new LinkedList();
                    StringTokenizer st = new StringTokenizer(s, "-");
                    while (st.hasMoreTokens()) {
                        String action = st.nextToken().trim().toLowerCase();
                        if (knownActions.remove(action)) {
                            writeOrder.add(action);
                        } else if (D.publicLogIBO_CONF) {
                            D.warn("IBO.CONF", "unknown action " + action + " for setting datastore write order.");
                        }
                    }

                    if (!knownActions.isEmpty() && D.publicLogIBO_CONF) {
                        D.warn("IBO.CONF", knownActions + " not specified for datastore write order");
                    }

                    // The list may name fewer than three actions; setDatastoreWriteOrder stores it
                    // as given, wrapped read-only.
                    setDatastoreWriteOrder(writeOrder);
                }
            }
        }
    }

    /**
     * Copies options under the "query" node into queryConfiguration; unknown keys and unrecognised
     * values are ignored.
     */
    private void loadQueryConfiguration(IBOConfiguration conf) {
        CNode envRoot = conf.getNode("query");

        // if query configuration is not defined, use defaults
        if (envRoot == null) {
            return;
        }

        CEntry[] ceList = envRoot.getEntries();
        for (int i = 0; i < ceList.length; i++) {

            String key = ceList[i].getKey();
            // Only "pk" and "none" are recognised, case-sensitively; any other value keeps the
            // current auto-order.
            if (key.equals("auto-order")) {
                String val = ceList[i].getValue();
                if ("pk".equals(val)) {
                    queryConfiguration.setAutoOrder(AUTOORDER_PK);
                }
                if ("none".equals(val)) {
                    queryConfiguration.setAutoOrder(AUTOORDER_NONE);
                }
            }
            // Only "join" and "separatecollection" are recognised, case-sensitively.
            if (key.equals("fetch-hint")) {
                String val = ceList[i].getValue();
                if ("join".equals(val)) {
                    queryConfiguration.setFetchHint(FETCHHINT_JOIN);
                }
                if ("separatecollection".equals(val)) {
                    queryConfiguration.setFetchHint(FETCHHINT_SEPARATECOLLECTIONS);
                }
            }
            if (key.equals("maximum-join-depth")) {
                queryConfiguration.setMaximumJoinDepth(ceList[i].getInt());
            }
            if (key.equals("allow-incomplete-fetchgroups")) {
                getQueryConfiguration().setAllowIncompleteFetchGroups(ceList[i].getBoolean());
            }
            if (key.equals("use-distinct")) {
                queryConfiguration.setUseDistinct(ceList[i].getBoolean());
            }
            if (key.equals("lookup-navigations")) {
                queryConfiguration.setLookupNavigations(ceList[i].getBoolean());
            }
            if (key.equals("fetch-all")) {
                queryConfiguration.setFetchAll(ceList[i].getBoolean());
            }
            if (key.equals("import-registered-classes")) {
                queryConfiguration.setImportRegisteredClasses(ceList[i].getBoolean());
            }
            // Only "never", "always" and "if-member" are recognised, case-sensitively; other
            // values keep the current setting.
            if (key.equals("loadfields-apply-fetchplan")) {
                final String NEVER = "never";
                final String ALWAYS = "always";
                final String IF_MEMBER = "if-member";
                String s = ceList[i].getValue();
                if (NEVER.equals(s)) {
                    getQueryConfiguration().setLoadFieldsApplyFetchplan(LOADFIELDS_APPLYFETCHPLAN_NEVER);
                } else if (ALWAYS.equals(s)) {
                    getQueryConfiguration().setLoadFieldsApplyFetchplan(LOADFIELDS_APPLYFETCHPLAN_ALWAYS);
                } else if (IF_MEMBER.equals(s)) {
                    getQueryConfiguration().setLoadFieldsApplyFetchplan(LOADFIELDS_APPLYFETCHPLAN_IF_MEMBER);
                }
            }
        }
    }

    /**
     * Replaces any logging configuration made earlier and applies it right away.
     */
    private void loadLoggingConfiguration(IBOConfiguration conf) {
        m_logConfiguration = conf.getLoggingConfiguration();
        applyLoggingConfiguration();
    }

    /**
     * Each child node of "classes-pc" is read as a fully qualified class name and registered. The
     * "fail" entry chooses what happens when a class cannot be loaded: "exception" throws,
     * "warning" (the default) logs only when IBO.CONF debugging is on, and any other value skips
     * the class silently.
     */
    private void loadPCClasses(IBOConfiguration conf) {
        CNode envRoot = conf.getNode("classes-pc");

        if (envRoot == null)
            return;

        CEntry failEntry = envRoot.getEntry("fail");
        String fail;
        if (failEntry != null)
            fail = failEntry.getValue();
        else
            fail = "warning";

        CNode classNode = null;
        CNode[] classNodes = envRoot.getNodes();
        for (int i = 0; i < classNodes.length; i++) {
            classNode = classNodes[i];
            try {
                Class pcc = JDOUtilities.classForName(null, null, classNode.getName());
                registeredClasses.add(pcc);
            } catch (Exception e) {
                if (fail.equals("exception"))
                    throw ExceptionManager.createRuntimeException("IBO.CONF", "[IBO#2010]", e, "class=" + classNode.getName());
                else if (fail.equals("warning")) {
                    if (D.debugIBO_CONF)
                        D.warn("IBO.CONF", "Failed to register class: " + classNode.getName() + "; reason=" + e.getMessage());
                }
            }
        }
    }

    /**
     * Without a "security-provider" node the current provider is kept; a node without a "class"
     * entry throws. The class is instantiated, initialised with the entries under its "properties"
     * child, and only then installed.
     */
    private void loadSecurityConfiguration(IBOConfiguration conf) {
        final String msg = "Security provider not set in configuration file";

        CNode envRoot = conf.getNode("security-provider");
        if (envRoot == null)
            return; // ok

        CEntry classEntry = envRoot.getEntry("class");
        String sc = classEntry != null ? classEntry.getValue() : null; // class name
        if (sc == null)
            throw ExceptionManager.createRuntimeException("IBO.CONF", "[IBO#9102]", msg);

        SecurityProvider sProvider = (SecurityProvider) JDOUtilities.newInstance(null, this.getClass(), sc);

        Properties p = new Properties();
        CNode pNode = envRoot.getNode("properties");
        if (pNode != null) {
            CEntry[] pEntries = pNode.getEntries();
            for (int i = 0; i < pEntries.length; i++) {
                p.put(pEntries[i].getKey(), pEntries[i].getValue());
            }
        }

        // init runs before installation, so getSecurityProvider never returns an uninitialised
        // provider from the file.
        sProvider.init(p);
        // Has no effect outside MODE_PMF, although the provider has already been created and
        // initialised.
        setSecurityProvider(sProvider);

    }

    /**
     * Writes the main settings at info level to the IBO.CORE domain; enumerated values such as
     * lock mode and join style are printed as their raw numbers, except the shared cache policy,
     * which is turned into its option name.
     */
    public void logSettings() {
        D.info("IBO.CORE", "Current Settings");
        D.info("IBO.CORE", "  nontransactionalRead = " + nontransactionalRead);
        D.info("IBO.CORE", "  nontransactionalWrite = " + nontransactionalWrite);
        D.info("IBO.CORE", "  lockMode = " + m_lockMode);
        D.info("IBO.CORE", "  retainValues = " + retainValues);
        D.info("IBO.CORE", "  restoreValues = " + m_restoreValues);
        D.info("IBO.CORE", "  useTXasNTXifNeeded = " + m_useTXasNTXifNeeded);
        D.info("IBO.CORE", "  useSharedNTX = " + m_useSharedNTX);
        D.info("IBO.CORE", "  cloneNTXConnectionOnDemand = " + cloneNTXConnectionOnDemand);
        D.info("IBO.CORE", "  statementPreorder = " + txrcStatementPreorder);
        D.info("IBO.CORE", "  multithreaded = " + multithreaded);
        D.info("IBO.CORE", "  rm-multithreaded = " + rmMultithreaded);
        D.info("IBO.CORE", "  pessimisticWait = " + pessimisticWait);
        D.info("IBO.CORE", "  scPolicy = " + scPolicy);
        D.info("IBO.CORE", "  systemClassLoader = " + systemClassLoader);
        D.info("IBO.CORE", "  dsProvider = " + dsProvider);
        D.info("IBO.CORE", "  statementBatchSize = " + m_statementBatchSize);
        D.info("IBO.CORE", "  optimistic = " + m_optimistic);
        D.info("IBO.CORE", "  pm-pool-min = " + m_pmPoolMin);
        D.info("IBO.CORE", "  pm-pool-max = " + m_pmPoolMax);
        D.info("IBO.CORE", "  pm-pool-wait = " + m_pmPoolWait);
        // Reports true only when both the IBO.CORE and IBO.SQL public log flags are on.
        D.info("IBO.CORE", "  logging = " + (D.publicLogIBO_CORE && D.publicLogIBO_SQL));
        D.info("IBO.CORE", "  joinStyle = " + m_joinStyle);
        D.info("IBO.CORE", "  objectStateAfterClose = " + m_objectStateAfterClose);
        D.info("IBO.CORE", "  retrievePolicy = " + m_retrievePolicy);
        D.info("IBO.CORE", "  sharedCachePolicy = " + sharedCachePolicyToString(m_sharedCachePolicy));
    }

    /**
     * Resolves the class by name through JDOUtilities first, so a class that cannot be resolved
     * causes that call to fail before it is added to the set.
     */
    public void registerPersistenceCapableClass(Class pcc) {
        JDOUtilities.classForName(null, null, pcc.getName());
        registeredClasses.add(pcc);
    }

    public void releaseAllResources() {

    }

    /**
     * Accepts only 1 or 2; any other value throws and leaves the location unchanged.
     */
    public void setCacheLocation(int cacheLocation) {
        if ((cacheLocation >= 1) && (cacheLocation <= 2))
            m_cacheLocation = cacheLocation;
        else
            throw ExceptionManager.createRuntimeException("IBO.CONF", "[IBO#9103]", "Cache location not supported: location=" + cacheLocation);
    }

    public void setClearForeignKeysOnDelete(boolean clearForeignKeysOnDelete) {
        this.clearForeignKeysOnDelete = clearForeignKeysOnDelete;
    }

    /**
     * Sets whether a new local connection should be acquired for a non-transactional write when using
     * non-transactional read.
     * 
     * @param cloneNTXConnectionOnDemand
     *            if true, the connection is acquired on demand
     */
    public void setCloneNTXConnectionOnDemand(boolean cloneNTXConnectionOnDemand) {
        // Ignored in MODE_PM; the value is copied into each resource's factory properties only
        // while loading data sources.
        if (!checkModePmf())
            return;
        this.cloneNTXConnectionOnDemand = cloneNTXConnectionOnDemand;
    }

    public void setDefaultDataStoreServiceProvider(Class dsProvider) {
        if (!checkModePmf())
            return;
        this.dsProvider = dsProvider;
    }

    public void setJoinStyle(int value) {
        m_joinStyle = value;
    }

    /**
     * Only a change away from LOCK_MODE_NONE is applied; once a non-none mode is set, later calls,
     * including one passing LOCK_MODE_NONE, leave it unchanged.
     */
    public void setLockMode(int lockMode) {
        if (m_lockMode == LockManager.LOCK_MODE_NONE && lockMode != LockManager.LOCK_MODE_NONE)
            m_lockMode = lockMode;
    }

    /**
     * Changes the enabled flag on the current logging configuration and re-applies the whole
     * configuration.
     */
    public void setLogging(boolean logging) {
        LoggingConfiguration logConf = getLoggingConfiguration();
        logConf.setEnabled(logging);
        applyLoggingConfiguration();
    }

    /**
     * Requires m_logConfiguration to be non-null. When logging is enabled and no domains are
     * listed, IBO.CORE and IBO.SQL are added; the configuration is passed to a new LogManager even
     * when logging is disabled.
     */
    private void applyLoggingConfiguration() {
        if (m_logConfiguration.isEnabled()) {

            LogHelper.registerDebugClass(D.class);
            // enable standard logging domains if there are none
            if (m_logConfiguration.getDomains().length == 0) {
                // enable for both core and sql
                m_logConfiguration.addDomain("IBO.CORE");
                m_logConfiguration.addDomain("IBO.SQL");
            }
        }

        // apply configuration
        new LogManager().applyConfiguration(m_logConfiguration);
    }

    public void setMultithreaded(boolean multithreaded) {
        this.multithreaded = multithreaded;
    }

    public void setNontransactionalRead(boolean nontransactionalRead) {
        this.nontransactionalRead = nontransactionalRead;
    }

    /**
     * Set whether datastore writes are allowed outside of the current TX.
     * 
     * @param nontransactionalWrite
     */
    public void setNontransactionalWrite(boolean nontransactionalWrite) {
        this.nontransactionalWrite = nontransactionalWrite;
    }

    public void setObjectStateAfterClose(int value) {
        m_objectStateAfterClose = value;
    }

    public void setOptimistic(boolean optimistic) {
        m_optimistic = optimistic;
    }

    public void setPessimisticWait(boolean pessimisticWait) {
        this.pessimisticWait = pessimisticWait;
    }

    /**
     * Sets the maximum pool size.
     * 
     * @param maxPool
     *            pool size
     */
    public void setPMPoolMax(int maxPool) {
        // Stored as given; nothing checks it against m_pmPoolMin.
        m_pmPoolMax = maxPool;
    }

    public void setPMPoolMin(int minPool) {
        m_pmPoolMin = minPool;
    }

    /**
     * In milliseconds; the default of -1 is kept unless this is called or "pm-pool-wait" is
     * configured.
     */
    public void setPMPoolWait(int msWait) {
        m_pmPoolWait = msWait;
    }

    public void setRestoreValues(boolean restoreValues) {
        m_restoreValues = restoreValues;
    }

    public void setRetainValues(boolean newRetainValues) {
        retainValues = newRetainValues;
    }

    /**
     * Sets the retrieve policy for this ConfigurationService.
     * 
     * @param policy
     *            the new retrieve policy
     */
    public void setRetrievePolicy(int policy) {
        m_retrievePolicy = policy;
    }

    /**
     * Ignored in MODE_PM.
     */
    public void setRMMultithreaded(boolean multithreaded) {
        if (!checkModePmf())
            return;
        rmMultithreaded = multithreaded;
    }

    /**
     * Sets the security provider for this ConfigurationService
     */
    public void setSecurityProvider(com.norsanor.ibo.security.SecurityProvider sp) {
        // Ignored in MODE_PM, which keeps whatever provider was already in place.
        if (!checkModePmf())
            return;
        m_securityProvider = sp;
    }

    /**
     * This option handles the size of the statement batches to be used.
     * 
     * @param batchSize
     */
    public void setStatementBatchSize(int batchSize) {
        m_statementBatchSize = batchSize;
    }

    /**
     * Sets the types of updates that should not be batched.
     * 
     * @param disabledBatchTypes
     *            the new statement batch mask
     */
    public void setStatementBatchTypes(int disabledBatchTypes) {
        // Replaces the whole mask; callers combine BATCH_ flags with bitwise OR.
        m_statementBatchTypes = disabledBatchTypes;
    }

    public void setStatementCorrectionPolicy(int policy) {
        scPolicy = policy;
    }

    /**
     * Set datastore timeout for this persistence manager.
     * 
     * @param datastoreTimeout
     *            timeout in sec.
     */
    public void setDatastoreTimeout(int datastoreTimeout) {
        // In seconds; 0 is the default.
        this.m_datastoreTimeout = datastoreTimeout;
    }

    public void setSystemClassLoader(ClassLoader systemClassLoader) {
        this.systemClassLoader = systemClassLoader;
    }

    /**
     * Delegates to the transaction manager found through the naming service given to init; a
     * SystemException is only logged when IBO.CORE debugging is on.
     */
    public void setTransactionTimeout(int transactionTimeout) {
        try {
            ((TransactionManager) ns.getService("MANAGER_TRANSACTION")).setTransactionTimeout(transactionTimeout);
        } catch (SystemException ex) {
            if (D.debugIBO_CORE) {
                D.debug("IBO.CORE", "", ex);
            }
        }
    }

    /**
     * Sets whether ordering of statements with the UnitOfWork should be enabled. When enabled, the statement sorter
     * is configured from fkrelations.xml.
     * 
     * @param preorder
     *            if true, statements should be ordered
     */
    public void setTXStatementPreorder(boolean preorder) {
        // Affects the statement sorter only if set before the first call to getStatementSorter.
        txrcStatementPreorder = preorder;
    }

    /**
     * This option determines if both a ManagedRead and a TX must use the same datastore connection.
     * 
     * @param useSharedNTX
     *            if true, a shared connection is used
     */
    public void setUseSharedNTX(boolean useSharedNTX) {
        if (!checkModePmf())
            return;
        m_useSharedNTX = useSharedNTX;
    }

    /**
     * This option determines if a TX should be used if non-transactional read is enabled and the TX itself is not
     * doing writes.
     * 
     * @param useTXasNTXifNeeded
     *            if true, a TX is used instead of an NTX
     */
    public void setUseTXasNTXifNeeded(boolean useTXasNTXifNeeded) {
        if (!checkModePmf())
            return;
        m_useTXasNTXifNeeded = useTXasNTXifNeeded;
    }

    /**
     * If using ConfigurationServiceImpl and caches are activated, what use policy to apply to determine if an object
     * can be shared across calls or Transactions. ConfigurationServiceImpl only
     */
    public int getSharedCachePolicy() {
        return m_sharedCachePolicy;
    }

    /**
     * If using ConfigurationServiceImpl and caches are activated, what use policy to apply to determine if an object
     * can be shared across calls or Transactions. ConfigurationServiceImpl only
     */
    public void setSharedCachePolicy(int sharedCachePolicy) {
        this.m_sharedCachePolicy = sharedCachePolicy;
    }

    /**
     * @param cachePolicy
     * @return String that describes the cache policy
     */
    private static String sharedCachePolicyToString(int cachePolicy) {
        // The policy number is used as an index into SHAREDCACHEPOLICYOPTION; for example 1 gives
        // "restrain-to-dfg", and an index outside the array gives "illegal state".
        try {
            return SHAREDCACHEPOLICYOPTION[cachePolicy];
        } catch (ArrayIndexOutOfBoundsException oobe) {
            return "illegal state";
        }
    }

    /**
     * @param cachePolicyString
     * @return int which is the SharedCachePolicy
     */
    private static int sharedCachePolicyFromString(String cachePolicyString) {
        // Inverse of sharedCachePolicyToString, matching ignoring case; for example
        // "No-Restrictions" gives 0, and a name not in the array throws.
        for (int i = 0; i < SHAREDCACHEPOLICYOPTION.length; i++) {
            if (SHAREDCACHEPOLICYOPTION[i].equalsIgnoreCase(cachePolicyString)) {
                return i;
            }
        }
        throw ExceptionManager.createRuntimeException("IBO.CONF", "[IBO#9102]", "Invalid option for shared-cache-policy");
    }

    /**
     * Use the ConfigurationService as PMF or a PM? (Extended Configuration).
     * 
     * @param mode
     *            one of the MODE_ constants
     */
    public void setMode(int mode) {
        // Stored without checking against MODE_PM or MODE_PMF; any value other than MODE_PMF makes
        // the gated setters no-ops.
        this.mode = mode;
    }

    /**
     * Whether this configuration has been set as part of a factory. Factory only
     */
    private boolean checkModePmf() {
        // Gate used by addConnectionResource and the PMF-only setters; they return silently
        // instead of failing when it answers false.
        return mode == MODE_PMF;
    }

    /**
     * The configuration is to be used in a distributed environment. PMF only.
     * 
     * @param distributed
     *            the flag value
     */
    public void setDistributed(boolean distributed) {
        if (!checkModePmf())
            return;
        m_distributed = distributed;
    }

    /**
     * The configuration is to be used in a distributed environment. PMF only.
     * 
     * @return the flag value
     */
    public boolean isDistributed() {
        return m_distributed;
    }

    public boolean getDetachAllOnCommit() {
        return m_detachAllOnCommit;
    }

    public void setDetachAllOnCommit(boolean detachAllOnCommit) {
        this.m_detachAllOnCommit = detachAllOnCommit;
    }

    /**
     * @see com.norsanor.ibo.conf.ConfigurationService#getDatastoreWriteOrder()
     */
    public List getDatastoreWriteOrder() {
        // Returns the stored list, which is either the fixed-size default or an unmodifiable view,
        // so callers cannot add to it.
        return datastoreWriteOrder;
    }

    /**
     * @see com.norsanor.ibo.conf.ConfigurationService#setDatastoreWriteOrder(List)
     */
    public void setDatastoreWriteOrder(List writeOrder) {
        // Wraps the caller's list without copying it, so later changes the caller makes to that
        // list still show through the view.
        datastoreWriteOrder = Collections.unmodifiableList(writeOrder);
    }
}
