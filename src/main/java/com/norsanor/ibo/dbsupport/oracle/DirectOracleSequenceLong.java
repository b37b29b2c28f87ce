/*
 * Same single round trip as the int variant, but the NEXTVAL value is read with getLong and stored
 * as a Long. Use it when identities may exceed int range.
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

public class DirectOracleSequenceLong extends AbstractOracleSequence {
	public Map generateObjectId(PersistenceCapable pc,
								Properties fieldProperties,
								MappingService ms,
								ResourceManager rm,
								TransactionService ts,
								Xid associatedXid) throws JDODataStoreException {
		// These two calls sit outside the try, so their exceptions are not rewrapped below.
		checkPCisNull(pc);

		ConfigurationService cs = getConfigService(pc);
		Statement stmt = null;
		ResultSet rs = null;
		ConnectionResult rscr = null;
		try {
			Map fields = new HashMap();
			rscr = getConnection(pc.getClass(),
								 associatedXid,
								 ms,
								 rm,
								 ts);

			stmt = rscr.getConnection().createStatement();
			if (D.debugIBO_DBSUPPORT_ORACLE) D.debug("IBO.DBSUPPORT.ORACLE",sql);

			rs = stmt.executeQuery(sql);
			// The JDOException thrown for an empty result is caught and rewrapped below with the
			// ": Key not generated: " prefix.
			if (!rs.next()) {
				throw new JDOException(COULDNOTFETCHID);
			}

			long nextVal = rs.getLong(1);
			fields.put(fieldProperties.getProperty(FIELD_NAME),new Long(nextVal));
			if (D.debugIBO_DBSUPPORT_ORACLE) D.debug("IBO.DBSUPPORT.ORACLE",
                                               new StringBuffer()
										.append(": generated keys: ")
										.append(fields).toString());
			return fields;
		} catch (Exception e) {
			// Only the message of the caught exception is kept; its cause is not attached.
			throw new JDOException(new StringBuffer().append(": Key not generated: ")
						   .append(e.getMessage()).toString());
		} finally {
			// The local variables are declared before the try so that this cleanup can release
			// whatever was opened before a failure.
			closeJDBCResources(rs,stmt,rscr,cs);
		}
	}
}
