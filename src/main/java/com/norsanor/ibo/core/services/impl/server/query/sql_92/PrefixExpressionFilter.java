/*
 * Renders an operator followed by a bracketed inner filter as SQL text, first unwrapping redundant
 * single-child wrappers so the inner filter's brackets are not doubled. dump prints the operator
 * and then the inner filter's tree, indented further.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import java.io.PrintStream;

/**
 * 
 * A filter that puts an operator in front of a bracketed base filter
 * 
 */
public class PrefixExpressionFilter implements Filter
{

	private Filter m_base;

	private String m_operator;

	public PrefixExpressionFilter(String operator, Filter base)
	{
		m_operator = operator;

		// The null check runs before unwrapping because toSQL and dump both dereference the stored
		// base.
		if (base == null)
		{
			throw new RuntimeException(
					"unexpected: invalid delegate filter in creation of pre fix expression filter");
		}

		setFilter(base);

	}

	/**
	 * Recurses until it reaches a filter that is neither a FilterPart holding exactly one filter
	 * nor a SubExpressionFilter. A FilterPart with zero or several filters is kept whole.
	 */
	private void setFilter(Filter base)
	{
		if (base instanceof FilterPart)
		{
			// Change FILTER( ( ) ) to FILTER ()
			FilterPart fp = (FilterPart) base;
			if (fp.filterCount() == 1)
			{
				Filter f = fp.getFilters()[0];

				setFilter(f);

				return;
			}

		}

		if (base instanceof SubExpressionFilter)
		{
			// Change FILTER( ( ) ) to FILTER ()
			SubExpressionFilter subExpression = (SubExpressionFilter) base;
			Filter f = subExpression.getBaseFilter();
			setFilter(f);
			return;
		}

		m_base = base;

	}

	public String toSQL()
	{
		StringBuffer sb = new StringBuffer();

		sb.append(m_operator);
		// For operator NOT and an inner filter rendering a = 1, the result is NOT ( a = 1 ).
		sb.append(" ( ");
		sb.append(m_base.toSQL());
		sb.append(" )");

		return sb.toString();
	}

	public void dump(PrintStream out, int level)
	{
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < level; i++)
		{
			sb.append(" ");
		}

		sb.append("PrefixExpression [").append(m_operator).append("]");
		out.println(sb.toString());

		m_base.dump(out, level + 2);

	}

}
