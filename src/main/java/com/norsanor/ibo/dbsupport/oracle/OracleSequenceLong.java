/*
 * Long version of the block scheme in OracleSequence2. seed is called with false so the fetched
 * value goes to startAtLong, and each key is that start plus the counter, taken before the counter
 * is incremented. The synchronized method keeps concurrent callers from sharing or skipping
 * counter values.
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

public class OracleSequenceLong extends PreAllocOracleSequence {
    public synchronized Map generateObjectId(PersistenceCapable pc,
            Properties fieldProperties,
            MappingService ms,
            ResourceManager rm,
            TransactionService ts,
            Xid associatedXid) throws JDODataStoreException {
        checkPCisNull(pc);

        ConfigurationService cs = getConfigService(pc);
        Map fields = new HashMap();
        Statement stmt = null;
        ResultSet rs = null;
        ConnectionResult rscr = null;
        try {
            // False tells seed to read the value with getLong into startAtLong; startAtInt is left
            // unchanged.
            if (preAllocCount == preAllocSize) {
                seed(pc,
                        associatedXid,
                        ms,
                        rm,
                        ts,
                        cs,
                        false);
            }
            // The addition is done in long because startAtLong is long, so a fetched value of
            // 5000000000 with a counter of 2 gives 5000000002 without int overflow.
            fields.put(fieldProperties.getProperty(FIELD_NAME),
                    new Long(startAtLong + preAllocCount));
            preAllocCount++;

            if (D.debugIBO_DBSUPPORT_ORACLE) {
                D.debug("IBO.DBSUPPORT.ORACLE",
                        new StringBuffer().append("generated keys: ")
                        .append(fields).toString());
            }
            return fields;
        } catch (Exception e) {
            throw new JDOException(new StringBuffer()
                    .append("Key not generated: ")
                    .append(e.getMessage()).toString());
        } finally {
            // With the locals still null, this call does nothing; seed has already closed its own
            // statement and connection.
            closeJDBCResources(rs, stmt, rscr, cs);
        }
    }
}
