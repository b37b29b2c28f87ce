/*
 * Shared base for identity generators that draw values from an Oracle sequence. init must run
 * first: it reads the sequence name and connection mode from the field properties and builds the
 * NEXTVAL query kept in sql. Subclasses implement generateObjectId by first calling checkPCisNull
 * and getConfigService, then getConnection to run sql, and finally closeJDBCResources to release
 * what they opened. Two instances are equal when they are of the same concrete class and name the
 * same sequence.
 */
package com.norsanor.ibo.dbsupport.oracle;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.client.PersistenceManagerImpl;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.ResourceManager.ConnectionResult;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.identity.DatastoreIdGenerator;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

import javax.jdo.JDODataStoreException;
import javax.jdo.JDOException;
import javax.jdo.spi.PersistenceCapable;
import javax.transaction.xa.Xid;

public abstract class AbstractOracleSequence implements DatastoreIdGenerator {
    public abstract Map generateObjectId(
            PersistenceCapable pc,
            Properties fieldProperties,
            MappingService ms,
            ResourceManager rm,
            TransactionService ts,
            Xid associatedXid) throws JDODataStoreException;

    /**
     * Defaults are sequence "ibo_key" and transactional connections; the Boolean constructor gives
     * true only for "true" in any letter case, so any other value selects the non-transactional
     * path. A sequence-name of "order_seq" produces "SELECT order_seq.NEXTVAL FROM DUAL".
     */
    public void init(Properties fieldProperties) {
        sequenceName = fieldProperties.getProperty(SEQUENCE_NAME,
                "ibo_key");
        useTxConnection = new Boolean(fieldProperties.getProperty(USE_TX_CONNECTION,
                "true")).booleanValue();
        sql = new StringBuffer().append("SELECT ").append(sequenceName)
                .append(".NEXTVAL FROM DUAL").toString();
    }

    /**
     * Any failure, such as a null persistence manager or one of another implementation class,
     * surfaces as a JDODataStoreException carrying the cause.
     */
    protected ConfigurationService getConfigService(PersistenceCapable pc) {
        try {
            PersistenceManagerImpl pmi = (PersistenceManagerImpl) pc
                    .jdoGetPersistenceManager();
            return pmi.getConfigurationService();
        } catch (Exception ex) {
            throw new JDODataStoreException("Could not fetch configuration service", ex);
        }
    }

    /**
     * Each resource is closed in its own try so a failure on one does not stop the others; those
     * failures are swallowed. Any argument may be null and is then skipped.
     */
    protected void closeJDBCResources(ResultSet rs,
            Statement stmt,
            ConnectionResult rscr,
            ConfigurationService cs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception _rsEx) {
            if (D.debugIBO_DBSUPPORT_ORACLE) {
                D.debug("IBO.DBSUPPORT.ORACLE", "generateObjectId() could not close resultSet");
            }
        }
        
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (Exception _stmtEx) {
            if (D.debugIBO_DBSUPPORT_ORACLE) {
                D.debug("IBO.DBSUPPORT.ORACLE", "generateObjectId() could not close statement");
            }
        }
        
        try {
            // A truly transactional connection is left for its transaction to finish; only a
            // non-transactional one is committed here. The finally still closes it if commit
            // fails, except when a configuration service with shared non-transactional connections
            // is given, in which case the connection stays open; a null cs always closes it.
            if ((rscr != null) && (!rscr.isTrulyTransactionalConnection())) {
                try {
                    rscr.getConnection().commit();
                } finally {
                    if ((cs == null) || (cs.isUseSharedNTX() == false)) {
                        rscr.getConnection().close();
                    }
                }
            }
        } catch (Exception _rscrEx) {
            if (D.debugIBO_DBSUPPORT_ORACLE) {
                D.debug("IBO.DBSUPPORT.ORACLE", "generateObjectId() could not close connection");
            }
        }
    }

    protected void checkPCisNull(PersistenceCapable pc) {
        if (pc == null) {
            if (D.debugIBO_DBSUPPORT_ORACLE) {
                D.debug("IBO.DBSUPPORT.ORACLE", "generateObjectId() PersistenceCapable is null!");
            }
            throw new JDOException("PersistenceCapable is null");
        }
    }

    /**
     * Nothing is held between calls, because each generation opens and releases its own JDBC
     * resources.
     */
    public void close() {
        ;
    }

    /**
     * Hashes only the sequence name, which agrees with equals: equal objects share a name, and two
     * null names both hash to 0.
     */
    public int hashCode() {
        if (sequenceName != null) {
            return sequenceName.hashCode();
        } else {
            return 0;
        }
    }

    /**
     * The exact class check keeps, for example, an int and a long generator on the same sequence
     * unequal.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!o.getClass().equals(getClass())) {
            return false;
        }
        AbstractOracleSequence other = (AbstractOracleSequence) o;

        if ((sequenceName != null) && (other.sequenceName != null)) {
            return other.sequenceName.equals(sequenceName);
        }
        if ((sequenceName == null) && (other.sequenceName == null)) {
            return true;
        }
        return false;
    }

    /**
     * useTxConnection selects between the transactional and the non-transactional resource for the
     * data source mapped to the class. Any failure is rethrown as a runtime exception with code
     * [IBO#6002] and the class name.
     */
    protected ConnectionResult getConnection(Class pcc,
            Xid xid,
            MappingService ms,
            ResourceManager rm,
            TransactionService ts) {
        try {
            ClassMappingService cms = ms.getClassMapping(pcc);
            ConnectionResult rscr = null;

            if (useTxConnection == true) {
                rscr = rm.getJDBCResource(cms.getDataSourceName(),
                        ts,
                        xid);
            } else {
                rscr = rm.getNTXJDBCResource(cms.getDataSourceName(),
                        ts,
                        xid);
            }
            if (D.debugIBO_DBSUPPORT_ORACLE) {
                if ((rscr != null) && (rscr.isTrulyTransactionalConnection() == false)) {
                    D.debug("IBO.DBSUPPORT.ORACLE", "got really non transactional connection");
                } else if ((rscr != null) && (rscr.isTrulyTransactionalConnection() == true)) {
                    D.debug("IBO.DBSUPPORT.ORACLE", "got transactional connection");
                }
            }
            return rscr;
        } catch (Exception e) {
            throw ExceptionManager.createRuntimeException("IBO.DBSUPPORT.ORACLE",
                    "[IBO#6002]",
                    e,
                    new StringBuffer().append("class=").append(pcc.getName())
                    .toString());
        }
    }

    /**
     * Set by init and used both in sql and in equality.
     */
    protected String sequenceName;
    protected boolean useTxConnection;
    protected static final String COULDNOTFETCHID = "Could not fetch id value from datastore: Result set is empty.";
    /**
     * The NEXTVAL query built by init; it stays null until init runs.
     */
    protected String sql;
    protected static final String SEQUENCE_NAME = "sequence-name";
    /**
     * Property whose value becomes the key of the map returned by generateObjectId.
     */
    protected static final String FIELD_NAME = "field-name";
    protected static final String USE_TX_CONNECTION = "use-tx-connection";
}
