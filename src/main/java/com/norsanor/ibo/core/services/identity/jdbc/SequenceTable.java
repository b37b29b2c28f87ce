/*
 * Generates integer datastore ids from a row in a database sequence table. It reserves a block of
 * values on each database round trip and hands them out from memory until the block is used up.
 * Unlike the application variant, it returns the value in a map keyed by the field-name property.
 * When the configuration marks the setup as distributed, it takes an exclusive connection and
 * locks the row with select for update. The block counters are instance state, so generation is
 * synchronized.
 */
package com.norsanor.ibo.core.services.identity.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.client.PersistenceManagerImpl;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.ResourceManager.ConnectionResult;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.identity.DatastoreIdGenerator;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.jdo.JDODataStoreException;
import javax.jdo.spi.PersistenceCapable;
import javax.transaction.xa.Xid;

public class SequenceTable implements DatastoreIdGenerator {

    public static final String SEQUENCE_NAME = "sequence-name";
    public static final String TABLE_NAME = "table-name";

    public static final String NAME_FIELD = "name-field";
    public static final String ID_FIELD = "id-field";
    public static final String FIELD_NAME = "field-name";
    public static final String START_VALUE = "start-value";
    public static final String PRE_ALLOC_SIZE = "pre-allocation-size";

    /**
     * preAllocStart holds the value read from the table and preAllocCount the number of ids issued
     * from it; when the count reaches preAllocSize, a new block is read.
     */
    private int preAllocStart = 0;
    private int preAllocSize = 1;
    private int preAllocCount = 0;

    private String tableName;
    private String idField;
    private String nameField;
    private String sequenceName;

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
        SequenceTable g = (SequenceTable) obj;
        return
            g.tableName.equals(tableName)
            && g.idField.equals(idField)
            && g.nameField.equals(nameField)
            && g.sequenceName.equals(sequenceName);
    }

    public synchronized Map generateObjectId(PersistenceCapable pc, Properties p, MappingService _ms, ResourceManager _rm, TransactionService _ts, Xid xid) throws JDODataStoreException {
        /**
         *  need the ConfigurationService
         */
        ConfigurationService cs = null;
        // The configuration service must come from the object's persistence manager, because the
        // code below uses it to choose the connection type, the SQL text and whether to close the
        // connection.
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
		Map fields = new HashMap();
        PreparedStatement stmt = null;
        PreparedStatement stmtUpd = null;
        ResultSet rs = null;
        ConnectionResult conResult = null;
        ClassMappingService cms = _ms.getClassMapping( pc);
        try {
            // Example with pre-allocation-size 5 and a stored value of 40: the row is read as 40
            // and raised to 45, the count resets to 0, and this call and the next four return 41
            // to 45.
            if( preAllocCount == preAllocSize) {
                // In distributed mode an exclusive connection is taken, and the select below adds
                // for update, so the row stays locked against other transactions until the commit
                // in the finally block.
                if(cs.isDistributed())
                    conResult = 	_rm.getExclusiveNTXJDBCResource( cms.getDataSourceName(), _ts, xid);
                else
                    conResult = 	_rm.getNTXJDBCResource( cms.getDataSourceName(), _ts, xid);
                
                String stmtString;    
                if(cs.isDistributed()) {
                    stmtString = "select "
                        + idField + " from "
                        + tableName
                        + " where "
                        + nameField + " = ? for update";
                }
                else {
                    stmtString = "select "
                        + idField + " from "
                        + tableName
                        + " where "
                        + nameField + " = ?";
                }
                stmt = conResult.
                    getConnection().
                    prepareStatement( stmtString);
                stmt.setString( 1, sequenceName);

                if( D.publicLogIBO_SQL)
                    D.info( "IBO.SQL", "" + this + ": " + sequenceName + ": " + stmtString);

                rs = stmt.executeQuery();
                // Without a row for the sequence name nothing can be reserved, so an exception
                // naming the table, the columns and the sequence is raised.
                if( ! rs.next()) {
                    throw ExceptionManager.createRuntimeException(
                            "IBO.OID",
                            "[IBO#6001]",
                            "id-field= " + idField + "; table="
                            + tableName + "; name-field="
                            + nameField
                            + "; sequence="
                            + sequenceName );
                }
                preAllocStart = rs.getInt( idField);
                // The block size is written into the SQL text as the increment.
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
            // The map gets one entry, keyed by the field-name property, that holds the next id of
            // the block.
            fields.put(p.getProperty( FIELD_NAME), new Integer( preAllocStart + preAllocCount));
            return fields;
        } catch( SQLException e) {
            // The SQL error message is passed on as the exception text.
            throw ExceptionManager.createRuntimeException(
                    "IBO.OID",
                    "[IBO#1001]",
                    e,
                    e.getMessage());
        }
        finally {
            // Each cleanup step has its own try, so a failed close is logged as a warning and the
            // remaining steps still run.
            try {
                if( rs != null)
                    rs.close();
            }
            catch( Exception e) {
                if( D.publicLogIBO_SQL)
                    D.warn( "IBO.SQL", "" + this + ": " + e.getMessage(), e);
            }
            try {
                if( stmt != null)
                    stmt.close();
            }
            catch( Exception e) {
                if( D.publicLogIBO_SQL)
                    D.warn( "IBO.SQL", "" + this + ": " + e.getMessage(), e);
            }
            try {
            	if(stmtUpd != null)
                    stmtUpd.close();
            }
            catch( Exception e) {
                if( D.publicLogIBO_SQL)
                    D.warn( "IBO.SQL", "" + this + ": " + e.getMessage(), e);
            }

            try {
                // Connections that are not truly transactional are committed, which also releases
                // the row lock in distributed mode. The connection is then closed unless shared
                // NTX use is on, and a distributed setup closes it in either case.
                if( conResult != null && ! conResult.isTrulyTransactionalConnection()) {
                    try {
                        conResult.getConnection().commit();
                    } finally {
                        if(! cs.isUseSharedNTX())
                            conResult.getConnection().close();
                        else
                            if(cs.isDistributed())
                                conResult.getConnection().close();
                    }
                }
            }
            catch( Exception e) {
                if( D.publicLogIBO_SQL)
                    D.warn( "IBO.SQL", "" + this + ": " + e.getMessage(), e);
            }
        }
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
        	// Any parse failure, including a missing property, leaves the size at 1, so every call
        	// reads the table.
        	preAllocSize = Integer.parseInt( p.getProperty( PRE_ALLOC_SIZE));
        } catch( Exception e) {
        	preAllocSize = 1;
        }
        // Starting the count at the size makes the first call fetch a block.
        preAllocCount = preAllocSize;
    }
}
