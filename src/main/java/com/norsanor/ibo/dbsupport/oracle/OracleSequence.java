/*
 * Hands out int identities from a block reserved with a single NEXTVAL fetch, reseeding only when
 * the block is used up. The method is synchronized because the counters inherited from
 * PreAllocOracleSequence are shared by all callers of one instance. The counter is incremented
 * before it is used, so keys start one past the fetched value.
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

public class OracleSequence extends PreAllocOracleSequence {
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
            // After init the count equals the size, so the first call always seeds; seed resets
            // the count to 0.
            if (preAllocCount == preAllocSize) {
                seed(pc,
                        associatedXid,
                        ms,
                        rm,
                        ts,
                        cs,
                        true);
            }
            // With pre-allocation-size 3 and a fetched value of 100, the counter goes 1, 2, 3,
            // giving 101, 102 and 103, and the fourth call reseeds.
            preAllocCount++;
            fields.put(fieldProperties.getProperty(FIELD_NAME),
                    new Integer(startAtInt + preAllocCount));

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
            // Nothing is opened in this method, so all three arguments are null and only the null
            // checks run; seed releases its own resources.
            closeJDBCResources(rs, stmt, rscr, cs);
        }
    }
}
