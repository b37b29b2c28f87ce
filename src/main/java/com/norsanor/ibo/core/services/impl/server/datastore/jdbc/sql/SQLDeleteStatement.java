/*
 * Builds a parameterized DELETE for one table from AND-ed filter segments and an optional user
 * filter. It records the bind values in the order of their placeholders and decides whether the
 * statement goes into a JDBC batch. Both constructors end in init, which renders the SQL once, and
 * the getters only return the stored results. The first constructor derives batch permission from
 * the LOB types of the given fields, while the second takes it from the caller.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql;

import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.NamedParameter;
import com.norsanor.ibo.core.services.datastore.jdbc.UserFilter;
import com.norsanor.ibo.mapping.ClassMappingService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SQLDeleteStatement extends AbstractSQLStatement {

	private String m_sql;
	private boolean m_batchAllowed;
	private boolean m_useBatch;
	/**
	 * Bind values follow the order of the '?' markers: first the value filters of the where
	 * segments, then the user filter's parameters, so the caller must bind them in this order.
	 */
	private List m_stmtValues; // of FieldSegment
	private ClassMappingService m_cms;
	private String m_target;
	private int m_updateCount;

	public SQLDeleteStatement(
					String target,
					Collection fields, // of FieldSegment
					List              whereSegments,
					UserFilter        userFilter,
					ConfigurationService    cs,
					ClassMappingService      cms,
					int updateCount)         {

		// Any LOB field forbids batching unless the configured batch types include
		// BATCH_LOB_FIELDS; e.g. one CLOB field with that bit clear leaves batchAllowed false.
		Iterator it = fields.iterator();
		boolean batchAllowed = true;
		while (it.hasNext()) {
			FieldSegment fs = (FieldSegment)it.next();
			if (   (cs.getStatementBatchTypes() & ConfigurationService.BATCH_LOB_FIELDS) == 0
				&& isLobType(fs.getSQLType())
				) {
				batchAllowed = false;
			}
		}

		init(target, whereSegments, userFilter, cs, cms, batchAllowed, updateCount);
	}

	public SQLDeleteStatement(
					String target,
					List              whereSegments,
					UserFilter        userFilter,
					ConfigurationService    cs,
					ClassMappingService      cms,
					boolean batchAllowed,
					int updateCount        ) {

		init(target, whereSegments, userFilter, cs, cms, batchAllowed, updateCount);
	}

	private void init(
					String target,
					List              whereSegments,
					UserFilter        userFilter,
					ConfigurationService    cs,
					ClassMappingService      cms,
					boolean batchAllowed,
					int updateCount        ) {

		List _whereSegments = whereSegments;
		if (_whereSegments == null) {
			_whereSegments = new ArrayList();
		}

		m_batchAllowed = batchAllowed;
		m_stmtValues = new ArrayList();

		StringBuffer sb = new StringBuffer();
		sb.append("delete from ");
		sb.append(target);
		boolean needWhere = false;
		// A where clause is emitted when there is at least one segment or a user filter; with
		// neither, the statement has no condition and covers every row of target.
		if (   (_whereSegments != null && !_whereSegments.isEmpty())
			|| userFilter != null ) {
			needWhere = true;
		}
		if (needWhere) {
			sb.append(" where ");
		}
		if (_whereSegments != null && !_whereSegments.isEmpty()) {
			// Iterate throuh filters
			for (int i = 0; i < _whereSegments.size(); i++) {

				FilterSegment filter = (FilterSegment)_whereSegments.get(i);
				if (D.debugIBO_QUERY_JDBC) {
					if (filter != null) {
						D.debug("IBO.QUERY.JDBC", "filter class is " + filter.getClass());
					}
				}
				// Each segment becomes '(left op right)' and segments are joined by ' AND '; e.g.
				// two segments give 'where (a=?) AND (b=c)'.
				if (i > 0) {
					sb.append(" AND ");
				}
				sb.append('(');
				sb.append(filter.getLeftSide());
				sb.append(filter.getOperator());
				// Value filters bind their right side as a parameter typed by getSQLType, while
				// other filters write the right side straight into the SQL text.
				if (filter.isValue()) {
					sb.append('?');
					FieldSegment fs = new FieldSegment(
								null, null, null,
								filter.getRightSide(),
								getSQLType(filter));
					m_stmtValues.add(fs);
				} else {
					sb.append(filter.getRightSide());
				}
				sb.append(')');
			}
		}

		if (userFilter != null) {

			if (D.debugIBO_QUERY_JDBC) {
				D.debug("IBO.QUERY.JDBC", "handle user filter " + userFilter.getFilter());
			}

			// The user filter text is preceded by ' and ' only when segments came before it, and
			// it is appended as given, without parentheses.
			if (   (_whereSegments != null && !_whereSegments.isEmpty())
				&& _whereSegments.size() > 0
				) {
				sb.append(" and ");
			}

			sb.append(userFilter.getFilter());
			List params = userFilter.getParameters();
			if (params != null) {
				Iterator iter = params.iterator();
				while (iter.hasNext()) {
					Object o = iter.next();
					NamedParameter np = (NamedParameter)o;

					// m_stmtValues contains FieldSegments. So create
					// a dummy field segment to stash the type and value.
					FieldSegment fs = new FieldSegment(
								null, null, null, np.getValue(),
								np.getType() );
					m_stmtValues.add(fs);
				}
			}
		}

		m_sql = sb.toString();
		// Batching needs permission, a positive configured batch size, and either no lock mapping
		// or the BATCH_OPTIMISTIC_LOCK_FIELDS bit; e.g. a batch size of 0 turns it off whatever
		// the other settings are.
		m_useBatch = batchAllowed &&
					 cs.getStatementBatchSize() > 0 &&
					 (   /* No locking -> go for it. */
					     cms.getLockMapping() == null
					     /* Batching with locking explicitly enabled. */
					  || (cs.getStatementBatchTypes() & ConfigurationService.BATCH_OPTIMISTIC_LOCK_FIELDS) != 0
					 );
		m_cms = cms;
		m_target = target;
		m_updateCount = updateCount;
	}

	public String toSQL() {
		return m_sql;
	}

	/**
	 * Reports only the LOB-based permission, while isUseBatch also takes batch size and locking
	 * into account.
	 */
	public boolean isBatchAllowed() {
		return m_batchAllowed;
	}

	public boolean isUseBatch() {
		return m_useBatch;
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

	public int getUpdateCount() {
		return m_updateCount;
	}
}
