/*
 * Declares the service that hands out pooled resources, JDBC connections among them, for the
 * transaction identified by an Xid. Callers bind named pools with a pool configuration and either
 * factory properties or a driver class with connect settings. They then fetch resources that are
 * either enlisted in the transaction or non-transactional. Each result comes back in a
 * ResourceResult, which records whether the resource takes part in the transaction, and
 * ConnectionResult narrows that to a JDBC Connection.
 */
package com.norsanor.ibo.core.services;

import com.norsanor.ibo.core.services.impl.server.rm.pool.ibods.IntelliBOPoolConfiguration;
import com.norsanor.ibo.core.services.rm.FactoryProperties;
import com.norsanor.ibo.core.services.rm.ResourcePool;
import com.norsanor.ibo.jdbc.database.DatabaseInfo;
import com.norsanor.ibo.jdbc.database.DatabaseSupportConfiguration;

import java.sql.Connection;
import java.util.Properties;

import javax.transaction.xa.Xid;

public interface ResourceManager extends Service {
    /**
     * The second name is the first with its "jdbc/" prefix removed, so changing one means changing
     * the other.
     */
    public static final String DEFAULT_DATA_SOURCE_NAME = "jdbc/SJDO_DEFAULT";
    public static final String DEFAULT_DATA_SOURCE_NAME_WITHOUT_PREFIX = "SJDO_DEFAULT";

    /**
     * Pool-type prefixes; the jdbc value is also the prefix of the default data source name above.
     */
    public static final String POOL_TYPE_JDBC_PREFIX = "jdbc";
    public static final String POOL_TYPE_JDBCDS_PREFIX = "ds";
    public static final String POOL_TYPE_XA_PREFIX = "xa";
    public static final String POOL_TYPE_JCA_PREFIX = "jca";
    public static final String POOL_TYPE_DATASTORE_PREFIX = "datastore";

    /**
     * Holds a fetched resource with two flags: whether it acts as a transactional resource and
     * whether it is currently enlisted in the transaction.
     */
    public static class ResourceResult {
        private Object res;
        private boolean isTransactional;
        private boolean enlistedInTransaction;

        public ResourceResult( Object r, boolean isTrans, boolean enlisted ) {
            res = r;
            isTransactional = isTrans;
            enlistedInTransaction = enlisted;
        }

        public boolean isEnlistedInTransaction() { return enlistedInTransaction; }
        /**
         * Enlisting forces the transactional flag on, but un-enlisting leaves it as it was.
         * Example: built with (r, false, false), then setEnlistedInTransaction(true) makes both
         * flags true. A later setEnlistedInTransaction(false) still leaves
         * isTrulyTransactionalResource returning true.
         */
        public void setEnlistedInTransaction( boolean e ) {
            enlistedInTransaction = e;
            if ( e )
                isTransactional = true;
        }

        public Object getResource() { return res; }

        public boolean isTrulyTransactionalResource() { return isTransactional; }
    }

    /**
     * View of a ResourceResult whose resource is a JDBC Connection; getConnection casts, so
     * wrapping any other resource type fails with ClassCastException when the connection is read.
     */
    public static class ConnectionResult {
        private ResourceResult wrapped;

        public ConnectionResult( ResourceResult r ) {
            wrapped = r;
        }

        public Connection getConnection() { return (Connection)wrapped.getResource(); }

        public boolean isTrulyTransactionalConnection() { return wrapped.isTrulyTransactionalResource(); }
    }

    /**
     * Connection lookups by data source name; the NTX variants hand out non-transactional
     * connections, and the overload with enlist decides whether the connection joins the
     * transaction.
     */
    ConnectionResult getJDBCResource( String dataSourceName, TransactionService tx, Xid xid );
    ConnectionResult getNTXJDBCResource( String dataSourceName, TransactionService tx, Xid xid );
    ConnectionResult getExclusiveNTXJDBCResource( String dataSourceName, TransactionService tx, Xid xid );
    ConnectionResult getJDBCResource( String dataSourceName, boolean enlist, TransactionService tx, Xid xid );
    ResourceResult getResource( String resourcePoolName, boolean enlist, TransactionService tx, Xid xid );
    /**
     * Return the transactional or the non-transactional resources held under the given Xid.
     */
    ResourceResult[] getAllTransactionalResources( Xid xid );
    ResourceResult[] getAllNonTransactionalResources( Xid xid );

    ResourceResult getNTXResource( String resourcePoolName, TransactionService tx, Xid xid );
    ResourceResult getExclusiveNTXResource( String resourcePoolName, TransactionService tx, Xid xid );

    /**
     * Database info is bound and looked up by pool name.
     */
    void bindDatabaseInfo( String poolName, DatabaseSupportConfiguration dsc );
    DatabaseInfo lookupDatabaseInfo( String poolName );

    /**
     * Three ways to bind a named pool: from factory properties, from a driver class with connect
     * string, user and password, or from a driver class with connect string and a Properties set.
     */
    void bindResource( String name, FactoryProperties props, IntelliBOPoolConfiguration cpc );
    void bindResource( String name, String className, String connectString, String user, String pass,
            IntelliBOPoolConfiguration cpc );
    void bindResource( String name, String className, String connectString, Properties props, IntelliBOPoolConfiguration cpc );
    void unbindAndCloseResource( String poolName );

    void setPoolConfiguration( String poolName, IntelliBOPoolConfiguration cpc );

    ResourcePool getResourcePool( String poolName );
    void setPoolHandler( String className, Class handlerClass );

    String dumpString();

    /**
     * Both take the Xid whose resources are affected, unlike the no-argument close and
     * releaseAllResources inherited from Service.
     */
    void close(Xid xid);
    void releaseAllResources(Xid xid);
}
