/*
 * Gets each identity value with its own round trip to the Oracle sequence, without caching any
 * values. Each call runs the NEXTVAL query once and returns a one-entry map from the configured
 * field name to the value as an Integer, releasing the statement, result set and connection before
 * it returns or throws.
 */
package com.norsanor.ibo.dbsupport.oracle;

import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.ResourceManager.ConnectionResult;
import com.norsanor.ibo.core.services.TransactionService;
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

public class DirectOracleSequence extends AbstractOracleSequence {
    public Map generateObjectId(PersistenceCapable pc,
            Properties fieldProperties,
            MappingService ms,
            ResourceManager rm,
            TransactionService ts,
            Xid associatedXid) throws JDODataStoreException {
        // The null check and configuration lookup run outside the try, so their exceptions reach
        // the caller without the "Key not generated" wrapping.
        checkPCisNull(pc);

        ConfigurationService cs = getConfigService(pc);
        Map fields = new HashMap();
        Statement stmt = null;
        ResultSet rs = null;
        ConnectionResult rscr = null;
        
        try {
            rscr = getConnection(pc.getClass(),
                    associatedXid,
                    ms,
                    rm,
                    ts);

            stmt = rscr.getConnection().createStatement();
            if (D.debugIBO_DBSUPPORT_ORACLE) {
                D.debug("IBO.DBSUPPORT.ORACLE", sql);
            }

            rs = stmt.executeQuery(sql);
            // An empty result throws here, but the catch below rewraps it, so the caller sees "Key
            // not generated: " followed by this message.
            if (!rs.next()) {
                throw new JDOException(COULDNOTFETCHID);
            }

            int nextVal = rs.getInt(1);
            // The key is the field-name property; if that property is missing, the key is null,
            // which HashMap accepts.
            fields.put(fieldProperties.getProperty(FIELD_NAME),
                    new Integer(nextVal));
            if (D.debugIBO_DBSUPPORT_ORACLE) {
                D.debug("IBO.DBSUPPORT.ORACLE",
                        new StringBuffer()
                                .append("generated keys: ")
                                .append(fields).toString());
            }
            return fields;
        } catch (Exception e) {
            throw new JDOException(
                    new StringBuffer()
                            .append("Key not generated: ")
                            .append(e.getMessage()).toString());
        } finally {
            // Runs on success and on failure; the map is already built, so closing cannot change
            // the returned value.
            closeJDBCResources(rs, stmt, rscr, cs);
        }
    }
}
