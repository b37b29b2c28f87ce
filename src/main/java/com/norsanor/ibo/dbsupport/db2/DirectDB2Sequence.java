/*
 * Generates datastore ids from a DB2 sequence. init records the sequence name, and each
 * generateObjectId call runs "values nextval for" that name on a non-transactional connection for
 * the object's data source. The value comes back under the configured field name. generateObjectId
 * stores the mapping, resource and transaction services in fields before getConnection reads them,
 * and it is synchronized so concurrent calls cannot swap those fields midway. Connections that are
 * not truly transactional are committed and, unless the shared non-transactional setting is on,
 * closed afterwards.
 */
package com.norsanor.ibo.dbsupport.db2;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.client.PersistenceManagerImpl;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.identity.DatastoreIdGenerator;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.jdo.JDODataStoreException;
import javax.jdo.JDOException;
import javax.jdo.spi.PersistenceCapable;
import javax.transaction.xa.Xid;

public class DirectDB2Sequence implements DatastoreIdGenerator
{
    /**
     * Set only by init; if generateObjectId runs first, the query text ends in "null".
     */
    private String sequenceName;
    private static final String SEQUENCE_NAME = "sequence-name";
    private static final String FIELD_NAME = "field-name";
    /**
     * These three are overwritten on every generateObjectId call and are held only so that
     * getConnection can reach them.
     */
    private ResourceManager rm;
    private TransactionService ts;
    private MappingService ms;

    /**
     * Returns a one-entry map keyed by the "field-name" property: with field-name ID and a
     * sequence value of 42 the result is {ID=42}. A missing property gives a null key.
     */
    public synchronized Map generateObjectId(PersistenceCapable pc,
                                             Properties properties,
                                             MappingService ms,
                                             ResourceManager rm,
                                             TransactionService ts,
                                             Xid xid)
                                      throws JDODataStoreException {
        this.ms = ms;
        this.rm = rm;
        this.ts = ts;

        if (pc == null) {
            if (D.debugIBO_DBSUPPORT_DB2UDB) D.warn("IBO.DBSUPPORT.DB2UDB","generateObjectId() PersistenceCapable is null!");
            throw new JDOException("PersistenceCapable is null");
        }

        ConfigurationService cs = null;

        // The object's persistence manager must be a PersistenceManagerImpl. Any exception here, a
        // failed cast included, becomes a JDODataStoreException before a connection is taken.
        try {
            PersistenceManagerImpl pmi = (PersistenceManagerImpl) pc.jdoGetPersistenceManager();
            cs = pmi.getConfigurationService();
        }
        catch (Exception ex) {
            throw new JDODataStoreException("Could not fetch configuration service",ex);
        }

        Class pcc = pc.getClass();
        Map fields = new HashMap();
        Statement stmt = null;
        ResultSet rs = null;
        ResourceManager.ConnectionResult rscr = null;
        try {
            rscr = getConnection(pcc,xid);
            stmt = rscr.getConnection().createStatement( );
        if (D.debugIBO_DBSUPPORT_DB2UDB) D.debug("IBO.DBSUPPORT.DB2UDB","values nextval for "+sequenceName);
            rs = stmt.executeQuery("values nextval for "+sequenceName);
            // Only the first column of the first row is read; an empty result is an error.
            if (!rs.next()) {
                throw new JDOException("Can't fetch id. Result set is empty.");
            }
            long nextVal = rs.getLong(1);
            fields.put(properties.getProperty(DirectDB2Sequence.FIELD_NAME), new Long(nextVal));
            if (D.debugIBO_DBSUPPORT_DB2UDB) D.debug("IBO.DBSUPPORT.DB2UDB","generated keys: " + fields);
            return fields;
        }
        catch (Exception e) {
            throw new JDOException( "Key not generated: "+e.getMessage() );
        }
        finally {
            // Result set, statement and connection are released in that order, each in its own
            // try, so a failed close does not stop the later steps.
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (Exception rsEx) {
                if (D.debugIBO_DBSUPPORT_DB2UDB) D.debug("IBO.DBSUPPORT.DB2UDB","generateObjectId() could not close resultSet");
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
             catch (Exception stmtEx) {
                if (D.debugIBO_DBSUPPORT_DB2UDB) D.debug("IBO.DBSUPPORT.DB2UDB","generateObjectId() could not close statement");
            }
            try {
                if (rscr != null) {
                    // A truly transactional connection is left to its transaction. Otherwise the
                    // id draw is committed, and the finally makes sure the close decision runs
                    // even if the commit throws. With the shared setting on, the connection stays
                    // open; without a configuration service, it is closed.
                    if (!rscr.isTrulyTransactionalConnection()) {
                        try {
                            rscr.getConnection().commit();
                        }
                        finally {
                            if (cs != null) {
                                if (!cs.isUseSharedNTX()) {
                                    rscr.getConnection().close();
                                }
                            }
                            else {
                                rscr.getConnection().close();
                            }
                        }
                    }
                }
            }
            catch (Exception rscrEx) {
                if (D.debugIBO_DBSUPPORT_DB2UDB) D.debug("IBO.DBSUPPORT.DB2UDB","generateObjectId() could not close connection");
            }
        }
    }

    public void init(Properties properties) {
        // Without a "sequence-name" property the sequence ibo_key is used.
        sequenceName = properties.getProperty(SEQUENCE_NAME,"ibo_key");
    }

    public void close() {
    }

    /**
     * Equal when both objects are the same runtime class and have equal sequence names, two null
     * names counting as equal; hashCode agrees by hashing the name or returning 0.
     */
    public boolean equals(Object o) {
        if (o == null) return false;
        if (!o.getClass().equals(this.getClass())) return false;
        DirectDB2Sequence other = (DirectDB2Sequence) o;
        if ((this.sequenceName != null) && (other.sequenceName != null)) return other.sequenceName.equals(this.sequenceName);
        if ((this.sequenceName == null) && (other.sequenceName == null)) return true;
        return false;
    }

    public int hashCode() {
        if (sequenceName != null) {
            return sequenceName.hashCode();
        }
        return 0;
    }

    private ResourceManager.ConnectionResult getConnection(Class pcc, Xid xid)
    {
        try {
            ClassMappingService cms = ms.getClassMapping(pcc);
            // The class mapping names the data source. Any failure, from the mapping or the
            // resource manager, is rethrown through ExceptionManager with code [IBO#6002] and the
            // class name.
            ResourceManager.ConnectionResult rscr = rm.getNTXJDBCResource(cms.getDataSourceName(),ts,xid);
            if (D.debugIBO_DBSUPPORT_DB2UDB && rscr != null && !rscr.isTrulyTransactionalConnection()) {
                D.debug("IBO.DBSUPPORT.DB2UDB","got right non transactional connection");
            }
            else if (D.debugIBO_DBSUPPORT_DB2UDB && rscr != null && rscr.isTrulyTransactionalConnection()) {
                D.debug("IBO.DBSUPPORT.DB2UDB","got transactional connection");
            }
            return rscr;
        }
        catch (Exception e) {
            throw ExceptionManager.createRuntimeException("IBO_DBSUPPORT_DB2","[IBO#6002]",e,"class="+ pcc.getName());
        }
    }

}
