/*
 * Hands out integer application ids from a row in a database sequence table and reserves a block
 * of values on each database round trip. The first call reads the row's current value, raises it
 * by the block size and commits, and so does every call after a block is used up. Calls in between
 * count up inside the block in memory. The counters are instance state, so generation is
 * synchronized, and each id is written by reflection into a new object id instance of the
 * persistent class.
 */
package com.norsanor.ibo.core.services.identity.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.client.PersistenceManagerImpl;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.ResourceManager.ConnectionResult;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.identity.ApplicationIdGenerator;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.jdo.JDODataStoreException;
import javax.jdo.spi.PersistenceCapable;
import javax.transaction.xa.Xid;

public class ApplicationIdSequenceTable implements ApplicationIdGenerator {

    /**
     * Property keys read by init, except field-name, which is read from the properties passed to
     * each call.
     */
    public static final String SEQUENCE_NAME = "sequence-name";
    public static final String TABLE_NAME = "table-name";

    public static final String NAME_FIELD = "name-field";
    public static final String ID_FIELD = "id-field";
    public static final String FIELD_NAME = "field-name";
    public static final String START_VALUE = "start-value";
    public static final String PRE_ALLOC_SIZE = "pre-allocation-size";

    /**
     * preAllocStart holds the value read from the table and preAllocCount the number of ids issued
     * from it; when the count equals preAllocSize, the next call reads a new block.
     */
    private int preAllocStart = 0;
    private int preAllocSize = 1;
    private int preAllocCount = 0;

    private String tableName;
    private String idField;
    private String nameField;
    private String sequenceName;

    /**
     * Captured on each generateObjectId call so that getConnection can use them.
     */
    private MappingService ms;
    private ResourceManager rm;
    private TransactionService ts;

	public void close() {
	    /* do nothing */
	}

    /**
     * Equality and the hash depend only on the four configured names, not on the block counters.
     */
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!obj.getClass().equals(this.getClass())) return false;
        ApplicationIdSequenceTable g = (ApplicationIdSequenceTable) obj;
        return
            g.tableName.equals(tableName)
            && g.idField.equals(idField)
            && g.nameField.equals(nameField)
            && g.sequenceName.equals(sequenceName);
    }

    public synchronized Object generateObjectId(PersistenceCapable pc, Properties p, MappingService _ms, ResourceManager _rm, TransactionService _ts, Xid xid) throws JDODataStoreException {
        ms = _ms;
        rm = _rm;
        ts = _ts;
        /**
         *  need the ConfigurationService
         */
        ConfigurationService cs = null;
        // The configuration service comes from the object's persistence manager and later decides
        // whether the connection is closed; any failure here, including a manager of another type,
        // is rethrown as a runtime exception.
        try {
	        PersistenceManagerImpl pmi = (PersistenceManagerImpl) pc.jdoGetPersistenceManager();
	        cs = pmi.getConfigurationService();
        } catch( Exception ex) {
            throw ExceptionManager.createRuntimeException(
                    "IBO.OID",
                    "[IBO#1001]",
                    ex,
                    "Failed to acquire configuration service");
        }
        Class pcClass = pc.getClass();
        Object oid = ms.getClassMapping( pcClass).newObjectIdInstance();
        PreparedStatement stmt = null;
        PreparedStatement stmtUpd = null;
        ResultSet rs = null;
        ConnectionResult conResult = null;
        try {
            // Example with pre-allocation-size 10 and a stored value of 100: the select reads 100,
            // the update stores 110, the count resets to 0, and this call and the next nine return
            // 101 to 110.
            if( preAllocCount == preAllocSize) {
                // The connection comes from the resource manager's NTX path; unless it reports
                // being truly transactional, the finally block commits the reservation on it.
                conResult = this.getConnection( pcClass, xid);
                String stmtString = "select "
                + idField + " from "
                + tableName
                + " where "
                + nameField + " = ?";
                stmt = conResult.
                    getConnection().
                    prepareStatement( stmtString);
                stmt.setString( 1, sequenceName);

                if( D.publicLogIBO_SQL)
                    D.info( "IBO.SQL", "" + this + ": " + sequenceName + ": " + stmtString);

                rs = stmt.executeQuery();
                // If no row exists for the sequence name, an exception is raised before anything
                // is updated.
                if( ! rs.next()) {
                    throw ExceptionManager.createRuntimeException(
                            "IBO.OID",
                            "[IBO#6001]",
                            "id-field= " + idField + "; table=" + tableName + "; name-field=" + nameField);
                }
                preAllocStart = rs.getInt( idField);
                // The block size is written into the SQL text as the increment added to the stored
                // value.
                stmtString =
                    "update " + tableName
                    + " set " + idField + "=" + idField + " + " + preAllocSize
                    + " where " + nameField + " = ?";
                stmtUpd = conResult.getConnection().
                    prepareStatement( stmtString);
                stmtUpd.setString( 1, sequenceName);

                if( D.publicLogIBO_SQL)
                    D.info( "IBO.SQL", "" + this + ": " + sequenceName + ": " + stmtString);

                stmtUpd.executeUpdate();
                preAllocCount = 0;
            }
            preAllocCount++;
            // The target is a public field of the object id class, named by the field-name entry
            // of the per-call properties; reflection failures are wrapped below.
            Field field = oid.getClass().getField( p.getProperty( FIELD_NAME));
            field.setAccessible(true);
            field.set( oid, new Integer( preAllocStart + preAllocCount));
            return oid;
        } catch( SQLException e) {
            throw ExceptionManager.createRuntimeException(
                    "IBO.OID",
                    "[IBO#1001]",
                    e,
                    null);
        } catch( NoSuchFieldException e) {
            throw ExceptionManager.createRuntimeException(
                    "IBO.OID",
                    "[IBO#1001]",
                    e,
                    null);
        } catch( IllegalAccessException e) {
            throw ExceptionManager.createRuntimeException(
                    "IBO.OID",
                    "[IBO#1001]",
                    e,
                    null);
        }
        finally {
            // Each resource is closed in its own try, so a failed close is only logged and the
            // later cleanup still runs.
            try {
                if( rs != null)
                    rs.close();
            }
            catch( SQLException e) {
                if( D.publicLogIBO_SQL)
                    D.info( "IBO.SQL", "" + this + ": " + e.getMessage(), e);
            }
            try {
                if( stmt != null)
                    stmt.close();
            }
            catch( SQLException e) {
                if( D.publicLogIBO_SQL)
                    D.info( "IBO.SQL", "" + this + ": " + e.getMessage(), e);
            }
            try {
            	if(stmtUpd != null)
                    stmtUpd.close();
            }
            catch( SQLException e) {
                if( D.publicLogIBO_SQL)
                    D.info( "IBO.SQL", "" + this + ": " + e.getMessage(), e);
            }

            try {
                // Only connections that are not truly transactional are committed. Such a
                // connection is then closed when no configuration service was obtained or shared
                // NTX use is off, and it is left open otherwise.
                if( conResult != null && ! conResult.isTrulyTransactionalConnection()) {
                    try {
                        conResult.getConnection().commit();
                    }
                    finally {
                        if(cs == null) {
                            conResult.getConnection().close();
                        }
                        else {
                            if(! cs.isUseSharedNTX())
                            	conResult.getConnection().close();
                        }
                    }
                }
            }
            catch( Exception e) {
                if( D.publicLogIBO_SQL)
                    D.info( "IBO.SQL", "" + this + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * Resolves the data source of the persistent class through the mapping and resource managers
     * captured by the current call.
     */
    private ConnectionResult getConnection(Class pc, Xid xid) {
        ClassMappingService cms = ms.getClassMapping( pc);
        return rm.getNTXJDBCResource( cms.getDataSourceName(), ts, xid);
    }

    public int hashCode() {
        return new StringBuffer().append(tableName).append(idField).append(nameField).append(sequenceName).toString().hashCode();
    }

    public void init(Properties p) {
        tableName = p.getProperty( TABLE_NAME);
        idField = p.getProperty( ID_FIELD);
        nameField = p.getProperty( NAME_FIELD);
        sequenceName = p.getProperty( SEQUENCE_NAME);
        // pre-allocation-size defaults to 1
        try {
        	// A missing or non-numeric size makes parseInt throw, so the size falls back to 1 and
        	// every call then reads the table.
        	preAllocSize = Integer.parseInt( p.getProperty( PRE_ALLOC_SIZE));
        } catch( NumberFormatException e) {
        	preAllocSize = 1;
        }
        // Setting the count equal to the size marks the block as used up, so the first
        // generateObjectId call reads the table.
        preAllocCount = preAllocSize;
    }
}
