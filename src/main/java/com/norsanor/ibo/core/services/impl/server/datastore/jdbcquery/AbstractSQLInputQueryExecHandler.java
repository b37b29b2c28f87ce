package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.datastore.jdbc.query.JDOQLParameter;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.JDBCTypeFactory;
import com.norsanor.ibo.core.services.impl.server.query.QueryUtilities;
import com.norsanor.ibo.jdbc.database.DatabaseInfo;
import com.norsanor.ibo.jdbc.database.ResultSetInfo;
import com.norsanor.ibo.mapping.ClassMappingService;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Base class for query handlers that have an SQL string as input.
 */
public abstract class AbstractSQLInputQueryExecHandler extends AbstractQueryExecHandler
{
	public AbstractSQLInputQueryExecHandler(JDBCServiceProvider provider)
	{
		super(provider);
	}

	/**
	 * Initialize the SQL parameter values
	 * 
	 * @param query
	 * @param logString
	 * @param stmt
	 * @throws SQLException
	 */
	protected void initFilterParameter(final AbstractQuery query, final StringBuffer logString,
			final PreparedStatement stmt) throws SQLException
	{
		// The list is built only by createUserParameter, which must run first on the same handler.
		// If it has not run, nothing is bound.
		if (userParamList == null) return;

		if (D.debugIBO_QUERY_JDBC && logString != null)
		{
			logString.append(" : ");
		}
		// The parameter values are taken from the query object.
		QueryParameter[] params = query.getQueryParameters();
		// copy the values into the matching user parameters
		for (int i = 0; i < params.length; i++)
		{
			// A parameter name used several times in the filter receives the value at each
			// position.
			for (int k = 0; k < userParamList.size(); k++)
			{
				if (userParamList.get(k) instanceof JDOQLParameter)
				{
					JDOQLParameter p = (JDOQLParameter) userParamList.get(k);
					if (p.getName().equals(params[i].getParameterName()))
					{
						p.setInternalValue(params[i].getValue());
						if (D.debugIBO_QUERY_JDBC && logString != null)
						{
							logString.append(params[i].getValue() + ", ");
						}
					}
				}
			}
		}
		// Works only for the base class !!
		ClassMappingService cms = provider.getMappingService().getClassMapping(query.getBaseClass());
		DatabaseInfo dInfo = provider.getResourceManager().lookupDatabaseInfo(cms.getDataSourceName());
		ResultSetInfo rsInfo = dInfo.getResultSetInfo();
		// Binding position i + 1 follows the order of the '?' markers written by
		// createUserParameter, since JDBC indices start at 1. The cast holds because that method
		// adds only JDOQLParameter entries.
		for (int i = 0; i < userParamList.size(); i++)
		{
			JDOQLParameter p = (JDOQLParameter) userParamList.get(i);
			rsInfo.setObject(stmt, i + 1, p.getValue(), p.getType(), null, null);
		}
	}

	/**
	 * Create a list of JDBC parameters and replace each parameter name in the filter by '?'.
	 * 
	 * @param query
	 * @param filterText
	 */
	protected String createUserParameter(final AbstractQuery query, String filterText)
	{
		// Example: "age > minAge AND name = n" with parameters minAge and n becomes "age > ? AND
		// name = ?", with the list [minAge, n]. A name joined to other characters, as in
		// "minAge+1", is not replaced.
		QueryParameter[] qp = query.getQueryParameters();
		int length = qp.length;
		// no parameter found
		if (length == 0)
		{
			// With no parameters the text is returned unchanged and userParamList keeps its
			// previous value.
			return filterText;
		}
		// Split at blanks, comparison operators, commas and parentheses so that
		// parameter names are matched as whole tokens; the delimiters are kept.
		StringTokenizer filterToken = new StringTokenizer(filterText, " ><=,()", true);
		StringBuffer filter = new StringBuffer(filterText.length());
		userParamList = new ArrayList();
		while (filterToken.hasMoreTokens())
		{
			String token = filterToken.nextToken();
			boolean consumed = false;
			for (int i = 0; i < length; i++)
			{
				if (token.equals(qp[i].getParameterName()))
				{
					JDOQLParameter userParameter = new JDOQLParameter(token);
					userParameter.setTargetType(QueryUtilities.resolveJavaType(query, qp[i]
							.getParameterTypeName()));
					// The SQL type is derived from the Java type resolved from the declared
					// parameter type name.
					userParameter.setSQLType(JDBCTypeFactory.getInstance().getSQLType(
							userParameter.getTargetType()));
					filter.append('?');
					userParamList.add(userParameter);
					consumed = true;
					break;
				}; // if
			}; // for
			if (!consumed)
			{
				filter.append(token);
			}
		}; // while more tokens
		return filter.toString();
	}; // createUserParameter


    /**
     * Apply the statement correction policy to the passed statement: policy 1 converts it
     * to lower case, policy 2 to upper case.
     * 
     * @param statement The SQL statement to modify
     * @return The modified SQL statement
     */
    protected String applyStatementCorrectionPolicy(final String statement) 
    {
    	// A null statement is returned as null. Policy values other than 1 and 2 leave the
    	// statement unchanged. The conversion applies to the whole text, quoted literals included.
    	if (statement != null)
    	{	
    		int correctionPolicy = provider.getConfigurationService().getStatementCorrectionPolicy();
    		if (correctionPolicy == ConfigurationService.SCP_LOWERCASE)
    		{
    			return statement.toLowerCase();
    		}
    		else if (correctionPolicy == ConfigurationService.SCP_UPPERCASE)
    		{
    			return statement.toUpperCase();
    		}
    	}
    	return statement;
    }
    
	private List userParamList;
}
