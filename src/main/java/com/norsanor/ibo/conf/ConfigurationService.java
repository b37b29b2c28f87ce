package com.norsanor.ibo.conf;

import com.norsanor.cache.conf.CacheConfiguration;
import com.norsanor.ibo.conf.impl.StatementSorterConfiguration;
import com.norsanor.ibo.core.services.Service;
import com.norsanor.ibo.core.services.datastore.jdbc.query.JDOQLFilterManager;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcrefint.StatementSorter;
import com.norsanor.ibo.core.services.impl.server.rm.pool.ibods.IntelliBOPoolConfiguration;
import com.norsanor.ibo.core.services.rm.FactoryProperties;
import com.norsanor.ibo.jdbc.database.DatabaseSupportConfiguration;
import com.norsanor.ibo.security.SecurityProvider;
import com.norsanor.logging.conf.LoggingConfiguration;

import java.io.Serializable;
import java.util.List;

/**
 * The int constants below are the values for the matching int getters and setters, grouped by
 * prefix.
 */
public interface ConfigurationService extends Service 
{
    /**
     * Values for setStatementBatchTypes and getStatementBatchTypes; DEFAULT is 0.
     */
    int BATCH_DEFAULT = 0;

    int BATCH_OPTIMISTIC_LOCK_FIELDS = 1;

    int BATCH_LOB_FIELDS = 2;


    /**
     * Values for setJoinStyle. They are not in numeric order: CLASSIC is 1, ANSI 2, ANSI_Escape 3.
     */
    int JOIN_ANSI = 2;

    int JOIN_ANSI_Escape = 3;

    int JOIN_CLASSIC = 1;


    /**
     * Values for QueryConfiguration.setLoadFieldsApplyFetchplan. QueryConfiguration starts at
     * IF_MEMBER (2).
     */
    int LOADFIELDS_APPLYFETCHPLAN_NEVER = 0;

    int LOADFIELDS_APPLYFETCHPLAN_ALWAYS = 1;

    int LOADFIELDS_APPLYFETCHPLAN_IF_MEMBER = 2;


    /**
     * Values for setObjectStateAfterClose. 0 means undefined, and 1 to 4 are the defined states.
     */
    int OBJECT_STATE_AFTER_CLOSE__UNDEFINED = 0;

    int OBJECT_STATE_AFTER_CLOSE__TRANSIENT = 1;

    int OBJECT_STATE_AFTER_CLOSE__DETACHED = 2;

    int OBJECT_STATE_AFTER_CLOSE__UNUSABLE = 3;

    int OBJECT_STATE_AFTER_CLOSE__DEBUG = 4;

    /**
     * Values for setRetrievePolicy. They are not in numeric order: DFG_ONLY is 0, OBJECT 1, GRAPH
     * 2.
     */
    int RETRIEVE_DFG_ONLY = 0;

    int RETRIEVE_GRAPH = 2;

    int RETRIEVE_OBJECT = 1;

    int SCP_LOWERCASE = 1;

    int SCP_NONE = 0;

    int SCP_UPPERCASE = 2;


    /**
     * Values for setSharedCachePolicy: 0 places no restriction, 1 restrains to DFG.
     */
    int SHAREDCACHENORESTRICTIONS = 0;

    int SHAREDCACHERESTRAINTODFG = 1;


    /**
     * Fetch hint values. QueryConfiguration's default fetchHint of 1 is FETCHHINT_JOIN.
     */
    int FETCHHINT_JOIN = 1;

    int FETCHHINT_SEPARATECOLLECTIONS = 2;


    /**
     * Auto-order values start at 1, not 0. QueryConfiguration's default autoOrder of 1 is
     * AUTOORDER_NONE.
     */
    int AUTOORDER_NONE = 1;

    int AUTOORDER_PK = 2;

    
    /**
     * These are strings, not ints, so comparing them needs equals, and the lowercase spelling must
     * match exactly.
     */
    String DATASTOREWRITEORDER_INSERT = "insert";
    
    String DATASTOREWRITEORDER_UPDATE = "update";
    
    String DATASTOREWRITEORDER_DELETE = "delete";

    public void addConnectionResource(ConnectionResourceConfiguration crc);

    boolean getClearForeignKeysOnDelete();

    /**
     * Object.clone is protected, so declaring it here makes implementations expose a public clone
     * that may throw CloneNotSupportedException.
     */
    Object clone()
            throws CloneNotSupportedException;

    CacheConfiguration getCacheConfiguration();
    
    /** 
     * Return the configuration of the cache location
     * 
     * @return value of the cache location setting
     */
    int getCacheLocation();

    ConnectionResourceConfiguration[] getConnectionResources();

    Class getDefaultDataStoreServiceProvider();

    ExtendedConfiguration getExtendedConfiguration();

    JDOQLFilterManager getJDOQLFilterManager();

    int getJoinStyle();

    int getLockMode();

    LoggingConfiguration getLoggingConfiguration();

    boolean getMultithreaded();

    boolean getNontransactionalRead();

    boolean getNontransactionalWrite();

    int getObjectStateAfterClose();

    boolean getOptimistic();

    boolean getPessimisticWait();

    int getPMPoolMax();

    int getPMPoolMin();

    int getPMPoolWait();

    QueryConfiguration getQueryConfiguration();

    Class[] getRegisteredClasses();

    boolean getRestoreValues();

    boolean getRetainValues();

    int getRetrievePolicy();

    boolean getRMMultithreaded();

    SecurityProvider getSecurityProvider();

    int getStatementBatchSize();

    int getStatementBatchTypes();

    int getStatementCorrectionPolicy();

    int getDatastoreTimeout();

    StatementSorter getStatementSorter();

    StatementSorterConfiguration getStatementSorterConfiguration();

    ClassLoader getSystemClassLoader();

    int getTransactionTimeout();

    /**
     * Indicates whether in a transaction NTX connection clones should only be
     * created when required by a query rather than at start of transaction.
     *
     * @return boolean true if on demand creation is specified, false otherwise.
     */
    boolean isCloneNTXConnectionOnDemand();

    /**
     * Return indication of whether the PersistenceManagerFactory was initialized with
     * a configuration file or if default configuration was used.
     *
     * @return <code>true</code> if the PersistenceManagerFactory was initialized with
     *         a configuration file, <code>false</code> otherwise.
     */
    boolean isInitFromConfigurationFile();

    boolean isTXStatementPreorder();

    boolean isUseSharedNTX();

    boolean isUseTXasNTXifNeeded();

    void logSettings();

    void registerPersistenceCapableClass(Class pcClass);

    void setClearForeignKeysOnDelete(boolean clearForeignKeysOnDelete);

    void setCloneNTXConnectionOnDemand(boolean cloneOnDemand);

    void setDefaultDataStoreServiceProvider(Class providerClass);

    void setJoinStyle(int joinStyle);

    void setLockMode(int lockMode);

    void setLogging(boolean logging);

    void setMultithreaded(boolean multithreaded);

    void setNontransactionalRead(boolean nontransactionalRead);

    void setNontransactionalWrite(boolean nontransactionalWrite);

    void setObjectStateAfterClose(int objectStateAfterClose);

    void setOptimistic(boolean optimistic);

    void setPessimisticWait(boolean pessimisticWait);

    void setPMPoolMax(int poolMax);

    void setPMPoolMin(int poolMin);

    void setPMPoolWait(int poolWait);

    void setRestoreValues(boolean restoreValues);

    void setRetainValues(boolean retainValues);

    void setRetrievePolicy(int retrievePolicy);

    void setRMMultithreaded(boolean rmMultithreaded);

    void setSecurityProvider(SecurityProvider securityProvider);

    void setStatementBatchSize(int batchSize);

    void setStatementBatchTypes(int batchTypes);

    void setStatementCorrectionPolicy(int correctionPolicy);

    void setDatastoreTimeout(int timeout);

    void setSystemClassLoader(ClassLoader classLoader);

    void setTransactionTimeout(int timeout);

    void setTXStatementPreorder(boolean preorder);

    void setUseSharedNTX(boolean useSharedNTX);

    void setUseTXasNTXifNeeded(boolean useTXasNTX);

    int getSharedCachePolicy();

    void setSharedCachePolicy(int policy);

    void setDistributed(boolean distributed);

    boolean isDistributed();

    boolean getDetachAllOnCommit();

    void setDetachAllOnCommit(boolean detachAllOnCommit);

    List getDatastoreWriteOrder();

    /**
     * Raw List, so the compiler does not check the element type; callers must supply the elements
     * implementations expect.
     */
    void setDatastoreWriteOrder(List writeOrder);

    /**
     * Configuration of a connection resource.
     */
    class ConnectionResourceConfiguration
            implements Serializable {

        /**
         * Fixed so that serialized instances stay readable after compatible changes; change it
         * only when the serialized form must break.
         */
        private static final long serialVersionUID = 7146163660589010982L;

        /** Is the user specified Connection Pool configuration. */
        private IntelliBOPoolConfiguration poolConfiguration;

        /** The Database Support configuration for the connection resource. */
        private DatabaseSupportConfiguration dbSupportConfiguration;

        /**
         * The Factory Properties used for creation of the connection resource,
         * could be null.
         */
        private FactoryProperties fp;

        /** Name of connection resource. */
        private String name;

        /** Name of the Resource Manager. */
        private String rmName;

        /**
         * Creates a new instance of ConnectionResourceConfiguration for a connection resource.
         *
         * @param name         The name of the connection resource.
         * @param rmName       The name of the resource manager.
         * @param factoryProps The user specified properties for the connection resource,
         *                     could be null.
         * @param dbSupportName The name of the Database support to be used.
         * @param config       The connection pool configuration, could be null.
         */
        public ConnectionResourceConfiguration(final String name,
                                               final String rmName,
                                               final FactoryProperties factoryProps,
                                               final String dbSupportName,
                                               final IntelliBOPoolConfiguration config) {
            this.name = name;
            this.rmName = rmName;
            this.fp = factoryProps;
            this.poolConfiguration = config;
            DatabaseSupportConfiguration dsc = new DatabaseSupportConfiguration();
            dsc.setClassName(dbSupportName);
            this.dbSupportConfiguration = dsc;
        }

        /**
         * Creates a new instance of ConnectionResourceConfiguration for a connection resource.
         *
         * @param name                   The name of the connection resource.
         * @param rmName                 The name of the resource manager.
         * @param factoryProps           The user specified properties for the connection resource, could be null.
         * @param dbSupportConfiguration with its properties.
         * @param config                 The connection pool configuration, could be null.
         */
        public ConnectionResourceConfiguration(final String name,
                                               final String rmName,
                                               final FactoryProperties factoryProps,
                                               final DatabaseSupportConfiguration dbSupportConfiguration,
                                               final IntelliBOPoolConfiguration config) {
            // Stores each reference as given with no checks, so any argument may be null here.
            this.name = name;
            this.rmName = rmName;
            this.fp = factoryProps;
            this.dbSupportConfiguration = dbSupportConfiguration;
            this.poolConfiguration = config;
        }

        /**
         * Returns the name of the Database Support implementation.
         * @return the name - the class name - of the Database Support to be used.
         */
        public String getDBSupportName() {
            return dbSupportConfiguration.getClassName();
        }

        /**
         * Returns the configuration of the Database Support to be used.
         * @return the configuration of the Database Support to be used or null if not defined.
         */
        public DatabaseSupportConfiguration getDatabaseSupportConfiguration() {
            return dbSupportConfiguration;
        }

        /**
         * Returns the Factory Properties for the connection factory.
         *
         * @return The Factory Properties - if user specified, they could be null.
         */
        public FactoryProperties getFactoryProperties() {
            return this.fp;
        }

        /**
         * Returns the name of the connection resource.
         *
         * @return The name of the connection resource.
         */
        public String getName() {
            return this.name;
        }

        /**
         * Returns the connection pool configuration.
         *
         * @return The pool configuration if user specified, else null.
         */
        public IntelliBOPoolConfiguration getPoolConfiguration() {
            return this.poolConfiguration;
        }

        /**
         * Returns the name of the Resource Manger responsible for the Connection
         * resource - could be null / unspecified.
         *
         * @return The name of the Resource Manager or null if not specified.
         */
        public String getRMName() {
            return this.rmName;
        }
    }

    /**
     * Boolean flags reached by string key. Both flags start as false.
     */
    class ExtendedConfiguration implements Serializable {

        /**
         * Keys are compared with equals, so a flag name must match exactly, including case and
         * hyphens.
         */
        private static final String KEY_TANDEM_UPDATEPKCHECK = "tandem_updatepkcheck";

        private static final String KEY_USEREFTYPESFORPMCACHE = "use-reftypes-for-pmcache";

        /**
         * Fixed so that serialized instances stay readable after compatible changes.
         */
        private static final long serialVersionUID = -3668719973368793200L;

        /** Is a check on the primary key for update required. */
        private boolean tandem_updatePkCheck = false;

        /** Indicates whether references should be used for PMCache content. */
        private boolean useRefTypesForPMCache = false;

        /**
         * Return the state of the experimental flag with the given key name.
         *
         * @param flagName The name of the flag.
         * @return The state of the flag with the given key name, false for unknown names.
         */
        public boolean getExperimentalFlag(final String flagName) {
            // Calling equals on the constant means a null flagName matches no key and returns
            // false instead of throwing.
            if (KEY_USEREFTYPESFORPMCACHE.equals(flagName)) {
                return this.useRefTypesForPMCache;
            } else if (KEY_TANDEM_UPDATEPKCHECK.equals(flagName)) {
                return this.tandem_updatePkCheck;
            } else {
                return false;
            }
        }

        /**
         * Indicates whether references should be used for PMCache content.
         */
        public boolean isUseRefTypesForPMCache() {
            // Returns the same value as getExperimentalFlag("use-reftypes-for-pmcache").
            return this.useRefTypesForPMCache;
        }

        /**
         * Sets the flag with the given name to the given state.
         *
         * @param flagName The name of the flag.
         * @param state    The state of the flag.
         */
        public void setExperimentalFlag(final String flagName, final boolean state) {
            // Unknown or null names are ignored without error, so a misspelt key leaves both flags
            // unchanged.
            if (KEY_USEREFTYPESFORPMCACHE.equals(flagName)) {
                this.useRefTypesForPMCache = state;
            } else if (KEY_TANDEM_UPDATEPKCHECK.equals(flagName)) {
                this.tandem_updatePkCheck = state;
            }
        }

    }


}
