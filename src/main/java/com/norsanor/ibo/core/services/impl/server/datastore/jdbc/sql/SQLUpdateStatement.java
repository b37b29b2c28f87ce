/*
 * Builds a parameterized UPDATE statement in the constructor: one "name=?" per field segment, then
 * a WHERE clause made of the where segments, each in parentheses and joined by AND, followed by
 * the user filter. m_stmtValues holds the bind values in placeholder order: set fields first, then
 * value-type where segments, then user filter parameters. The constructor also decides whether the
 * statement may be batched, from LOB fields, the configured batch size and types, and the lock
 * mapping. Nothing changes after construction, and the getters expose the results.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql;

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

public class SQLUpdateStatement extends AbstractSQLStatement
{
    private String m_sql;
    private boolean m_useBatch;
    private boolean m_batchAllowed;
    /**
     * Bind values in the order their "?" placeholders appear in m_sql.
     */
    private List m_stmtValues;

    private String m_filterString;
    /**
     * Values for the where segments only; null when there are no where segments.
     */
    private List m_filterValues;
    private ClassMappingService m_cms;
    private String m_target;

    public SQLUpdateStatement(String target, Collection fields, List inputWhereSegments, UserFilter userFilter, ConfigurationService cs, ClassMappingService cms)
    {
        List whereSegments = inputWhereSegments;
        if (whereSegments == null)
        {
            whereSegments = new ArrayList();
        }
        m_stmtValues = new ArrayList();

        StringBuffer sb = new StringBuffer(); // stmt
        StringBuffer sbFields = new StringBuffer();

        sb.append("update ");
        sb.append(target);
        sb.append(" set ");

        boolean isFirst = true;
        // Starts true; a LOB field clears it unless the BATCH_LOB_FIELDS bit is set in the
        // configured batch types.
        m_batchAllowed = true;
        for (Iterator it = fields.iterator(); it.hasNext();)
        {
            FieldSegment fs = (FieldSegment) it.next();

            m_stmtValues.add(fs);

            if (isFirst == false)
            {
                sbFields.append(",");
            }
            sbFields.append(fs.getName());
            sbFields.append("=");
            sbFields.append("?");
            isFirst = false;
            if((cs.getStatementBatchTypes() & ConfigurationService.BATCH_LOB_FIELDS) == 0)
            {
                if(isLobType(fs.getSQLType()))
                {
                      m_batchAllowed = false;
                }
            }
        }

        sb.append(sbFields.toString());

        boolean needWhere = false;
        if (whereSegments != null && whereSegments.isEmpty() == false)
        {
            needWhere = true;
        }
        if (userFilter != null)
        {
            needWhere = true;
        }
        // " where " is written when there are where segments, a user filter, or both.
        if (needWhere)
        {
            sb.append(" where ");
        }
        StringBuffer fb = new StringBuffer(); // filter string

        m_filterValues = null;
        if (whereSegments != null && whereSegments.isEmpty() == false)
        {
            m_filterValues = new ArrayList();

            // Example: segments (a, =, 5 as value) and (b, =, c.id as column) give "(a=?) AND
            // (b=c.id)" and add one bind value, 5. Left side, operator and right side are joined
            // with no added spaces.
            for (int i = 0; i < whereSegments.size(); i++)
            {
                FilterSegment filter = (FilterSegment) whereSegments.get(i);
                if (i > 0)
                {
                    fb.append(" AND ");
                }
                fb.append("(");
                fb.append(filter.getLeftSide());
                fb.append(filter.getOperator());
                if(filter.isValue())
                {
                    fb.append("?");

                    // get values
                    FieldSegment fs = new FieldSegment(null, null, null, filter.getRightSide(), getSQLType(filter));
                    m_stmtValues.add(fs);
                    m_filterValues.add(fs);

                } else
                {
                    // A non-value right side goes into the SQL as text and adds no bind value.
                    fb.append(filter.getRightSide());
                }
                
                fb.append(")");
            }
        }

        m_filterString = fb.toString();
        sb.append(m_filterString);

        if (userFilter != null)
        {
            // " AND " is added only when where segments were written before the user filter.
            if (whereSegments != null && whereSegments.isEmpty() == false && whereSegments.size() > 0)
            {
                sb.append(" AND ");
            }

            sb.append(userFilter.getFilter());
            // User filter values are added after the where-segment values because the filter text
            // comes after them; any entry that is not a NamedParameter makes the cast throw
            // ClassCastException.
            List params = userFilter.getParameters();
            if (params != null)
            {
                for (Iterator iter = params.iterator(); iter.hasNext();)
                {
                    Object o = iter.next();
                    NamedParameter np = (NamedParameter) o;
                    FieldSegment fs = new FieldSegment(null, null, null, np.getValue(), np.getType());
                    m_stmtValues.add(fs);
                }
            }

        }
        m_sql = sb.toString();
        // Batching needs m_batchAllowed, a positive batch size, and either no lock mapping or the
        // BATCH_OPTIMISTIC_LOCK_FIELDS bit. Example: batch size 50, no LOB fields, a lock mapping
        // and that bit clear give false.
        m_useBatch = (m_batchAllowed && cs.getStatementBatchSize() > 0) &&
            (cms.getLockMapping() == null ||
              (cs.getStatementBatchTypes() & ConfigurationService.BATCH_OPTIMISTIC_LOCK_FIELDS) != 0);
        m_cms = cms;
        m_target = target;
    }

    public String toSQL()
    {
        return m_sql;
    }

    public boolean isUseBatch()
    {
        return m_useBatch;
    }

    /**
     * Reflects only the LOB check, unlike isUseBatch, which also weighs batch size and lock
     * mapping.
     */
    public boolean isBatchAllowed()
    {
        return m_batchAllowed;
    }

    public List getValues()
    {
        return m_stmtValues;
    }

    public String getFilterString()
    {
        return m_filterString;
    }

    public List getFilterValues()
    {
        return m_filterValues;
    }

    public ClassMappingService getCMS()
    {
        return m_cms;
    }

    public String getTarget()
    {
        return m_target;
    }


}
