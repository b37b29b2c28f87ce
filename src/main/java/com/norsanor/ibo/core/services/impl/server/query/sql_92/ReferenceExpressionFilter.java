/*
 * Adapts a filter segment to the Filter interface by rendering its left side, right side and
 * operator to SQL text once, at construction. toSQL returns that text, and equality uses it
 * together with the segment's left-outer-join flag.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegmentList;
import com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0.JDOQL2IQLCompiler;

import java.io.PrintStream;

/**
 * 
 * A expression filter wrapps a filter segment.
 * 
 */
public class ReferenceExpressionFilter implements Filter
{

	private boolean m_leftOuterJoin;

	private String m_value;

	private FilterSegment m_filterSegment;

	public ReferenceExpressionFilter(FilterSegment filterSegment)
	{
		
		// The text is fixed here, so toSQL never reflects later changes to the segment.
		m_value = JDOQL2IQLCompiler.concat(filterSegment.getLeftSide().toString(), filterSegment
				.getRightSide().toString(), filterSegment.getOperator().toString());
		// Only list segments with non-blank text are bracketed. A list rendering a = 1 OR b = 2
		// becomes ( a = 1 OR b = 2 ), while a blank list stays unbracketed.
		if (filterSegment instanceof FilterSegmentList
				&& m_value.trim().length() > 0)
		{
			m_value = new StringBuffer().append("( ").append(m_value).append(" )").toString();
		}
		m_leftOuterJoin = filterSegment.isLeftOuterJoin();
		
		m_filterSegment = filterSegment;
	}

	public FilterSegment getFilterSegment() {
		
		return m_filterSegment;
	}
	
	public String toSQL()
	{
		return m_value;
	}

	public void dump(PrintStream out, int level)
	{
		StringBuffer sb = new StringBuffer();
		
		for(int i = 0; i < level; i++) {
			
			sb.append(" ");
		}
		
		sb.append("ReferenceExpression [").append(m_value).append(" ").append(m_leftOuterJoin).append("]");
		
		out.println(sb.toString());

	}
	
	public boolean equals(Object o) {
		
		if(o == null) {
			
			return false;
		}
		
		if(!(o instanceof ReferenceExpressionFilter)) {
			
			return false;
		}
		
		ReferenceExpressionFilter other = (ReferenceExpressionFilter) o;
		
		return m_value.equals(other.m_value) && m_leftOuterJoin == other.m_leftOuterJoin;
	}
	
	
	public int hashCode() {
		
		// Hashing on the text alone agrees with equals, since equal filters always have equal
		// text.
		return m_value.hashCode();
	}

}
