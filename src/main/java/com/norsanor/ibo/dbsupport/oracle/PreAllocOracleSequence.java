/*
 * Keeps a block of pre-allocated sequence values for its subclasses: seed fetches one NEXTVAL as
 * the block start, and the subclasses add preAllocCount to it, reseeding when the count reaches
 * preAllocSize. init sets the count equal to the size so the first request seeds. The counters are
 * unguarded here; the subclasses shown read and change them only inside synchronized
 * generateObjectId methods.
 */
package com.norsanor.ibo.dbsupport.oracle;

import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.ResourceManager.ConnectionResult;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.mapping.MappingService;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import javax.jdo.JDOException;
import javax.jdo.spi.PersistenceCapable;
import javax.transaction.xa.Xid;

public abstract class PreAllocOracleSequence extends AbstractOracleSequence {
    public void init(Properties fieldProperties) {
        super.init(fieldProperties);
        try {
            // A missing or non-numeric pre-allocation-size falls back to 1, which reseeds on every
            // request.
            preAllocSize = Integer.parseInt(fieldProperties.getProperty(PRE_ALLOC_SIZE));
        } catch (Exception e) {
            preAllocSize = 1;
        }
        // Setting the count equal to the size marks the block as used up, so no value is issued
        // before a real start has been fetched.
        preAllocCount = preAllocSize;
    }

    /**
     * intValue selects which start field receives the fetched value. The counter is reset only
     * when a row comes back; an empty result leaves both the start and the count unchanged.
     */
    protected void seed(PersistenceCapable pc,
            Xid xid,
            MappingService ms,
            ResourceManager rm,
            TransactionService ts,
            ConfigurationService cs,
            boolean intValue) {
        Statement stmt = null;
        ResultSet rs = null;
        ConnectionResult rscr = null;

        // getConnection is outside the try, so its runtime exception passes through without the
        // "Key not generated" wrapping; a subclass catch can still rewrap it.
        rscr = getConnection(pc.getClass(),
                xid,
                ms,
                rm,
                ts);
        try {
            stmt = rscr.getConnection().createStatement();
            if (D.debugIBO_DBSUPPORT_ORACLE) {
                D.debug("IBO.DBSUPPORT.ORACLE", sql);
            }

            rs = stmt.executeQuery(sql);

            if (rs.next()) {
                if (intValue) {
                    startAtInt = rs.getInt(1);
                } else {
                    startAtLong = rs.getLong(1);
                }
                preAllocCount = 0;
            }
        } catch (Exception e) {
            throw new JDOException(new StringBuffer()
                    .append("Key not generated: ")
                    .append(e.getMessage()).toString());
        } finally {
            // Commits and closes a non-transactional connection right after the single fetch, so
            // no connection is held while the block is being used.
            closeJDBCResources(rs, stmt, rscr, cs);
        }
    }

    /**
     * This default only applies until init runs and replaces it with the configured or fallback
     * size.
     */
    protected int preAllocSize = 1;
    protected int startAtInt;
    protected long startAtLong;
    /**
     * Number of values issued from the current block; equality with preAllocSize means a new seed
     * is needed.
     */
    protected int preAllocCount;
    private static final String PRE_ALLOC_SIZE = "pre-allocation-size";
}
