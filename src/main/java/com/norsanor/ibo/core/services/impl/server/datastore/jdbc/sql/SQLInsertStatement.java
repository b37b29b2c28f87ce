/*
 * Builds a parameterized INSERT with one column and one '?' per field, in the iteration order of
 * the given fields, and keeps those fields as the bind values in that same order. Batching is
 * decided as for the delete statement. LOB fields block it unless the configuration allows them.
 * It also needs a positive batch size and either no lock mapping or the optimistic-lock batch bit.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql;

import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.mapping.ClassMappingService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Holds a complete SQL statement that is ready for execution.
 * Call <code>toSQL()</code> to access the native DBMS syntax.
 */
public class SQLInsertStatement extends AbstractSQLStatement {

	private String m_sql;
	private boolean m_batchAllowed;
	private boolean m_useBatch;
	private List m_stmtValues = new ArrayList();
	private ClassMappingService m_cms;
	private String m_target;

	public SQLInsertStatement(String target, Collection fields, ConfigurationService cs, ClassMappingService cms) {

		StringBuffer sb       = new StringBuffer();
		StringBuffer sbFields = new StringBuffer();
		StringBuffer sbValues = new StringBuffer();

		sb.append("insert into ");
		sb.append(target);
		sb.append(" (");

		// Names and markers are gathered in separate buffers so the column list and the value list
		// stay aligned; e.g. fields a and b give '(a,b) values (?,?)', and an empty collection
		// gives '() values ()'.
		Iterator it = fields.iterator();
		boolean isFirst = true;
		m_batchAllowed = true;
		while (it.hasNext()) {
			FieldSegment fs = (FieldSegment)it.next();
			m_stmtValues.add(fs);

			if (!isFirst) {
				sbFields.append(",");
				sbValues.append(",");
			} else {
				isFirst = false;
			}
			sbFields.append(fs.getName());
			sbValues.append("?");

			if (   (cs.getStatementBatchTypes() & ConfigurationService.BATCH_LOB_FIELDS) == 0
				&& isLobType(fs.getSQLType())
				) {
				m_batchAllowed = false;
			}
		}

		sb.append(sbFields.toString());
		sb.append(") values (");
		sb.append(sbValues.toString());
		sb.append(")");

		m_sql = sb.toString();
		m_useBatch = m_batchAllowed &&
					 cs.getStatementBatchSize() > 0 &&
					 (   /* No locking -> go for it. */
					     cms.getLockMapping() == null
					     /* Batching with locking explicitly enabled. */
					  || (cs.getStatementBatchTypes() & ConfigurationService.BATCH_OPTIMISTIC_LOCK_FIELDS) != 0
					 );
		m_cms = cms;
		m_target = target;
	}

	public String toSQL() {
		return m_sql;
	}

	public boolean isUseBatch() {
		return m_useBatch;
	}

	public boolean isBatchAllowed() {
		return m_batchAllowed;
	}

	public List getValues() {
		return m_stmtValues;
	}

	public ClassMappingService getCMS() {
		return m_cms;
	}

	public String getTarget() {
		return m_target;
	}
}
