/*
 * Joins child filters with one operator into an SQL condition, flattening compatible children as
 * they are appended. appendFilter dissolves FilterPart children and mergeable FilterList children
 * into this list. toSQL skips children whose SQL is blank and adds parentheses when there is more
 * than one child. seal makes later appends throw, and dump prints the tree with two extra spaces
 * per level.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterList implements Filter {
	private List m_filters = new ArrayList();
	private String m_operator;
	private boolean m_wantParenthesis;
	private boolean m_sealed;
	
	public FilterList(String operator) {
		m_operator = operator.trim();
		m_wantParenthesis = true;
		m_sealed = false;
	}
	
	public boolean containsFilter(Filter f) {
		return m_filters.contains(f);
	}
	
	public void appendFilter(Filter f) {
		if (m_sealed)
			throw new RuntimeException("attempt to change sealed filter list");
		
		if (f == null)
			return;
		
		if (f instanceof FilterPart) {
			// flatten the filter part into this list
			FilterPart fp = (FilterPart) f;
			Filter [] _filters = fp.getFilters();
			if (_filters != null) {
				for (int i = 0; i < _filters.length; i++) {
					appendFilter(_filters[i]);
				}
			}
			return;
		}
		
		if (f instanceof FilterList) {
			FilterList fl = (FilterList) f;
			// A nested list merges when it uses the same operator, since a AND (b AND c) equals a
			// AND b AND c, or when it is a single-child and/or list, whose operator has no effect;
			// the first comparison is case-sensitive, while isComplexExpression ignores case.
			if (fl.m_operator.equals(m_operator) || (isComplexExpression(fl.m_operator) && fl.size() == 1)) {
				Iterator iter = fl.m_filters.iterator();
				while (iter.hasNext()) {
					Filter realFilter = (Filter) iter.next();
					appendFilter(realFilter);
				}
				return;
			}
		}
		m_filters.add(f);
	}
	
	public String toSQL() {
		StringBuffer sb = new StringBuffer();
		if (m_filters.size() > 0) {
			int i = 0;
			Iterator iter = m_filters.iterator();
			while (iter.hasNext()) {
				Filter f = (Filter) iter.next();
				String local = f.toSQL();
				// Blank children are skipped before the counter i advances, so children "a", ""
				// and "b" under OR give "a OR b" with no dangling operator.
				if (local.trim().length() == 0)
					continue;
				if (i > 0)
					sb.append(" ").append(m_operator).append(" ");
				i++;
				sb.append(local);
			}
		}
		// Parentheses depend on the raw child count, not the number rendered, so two children of
		// which one renders blank still give "( a )".
		if (m_wantParenthesis && m_filters.size() > 1 && sb.toString().trim().length() > 0)
			return new StringBuffer().append("( ").append(sb.toString()).append(" )").toString();
		else
			return sb.toString();
	}
	
    public void dump(PrintStream pw, int level) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < level; i ++){
		    sb.append(" ");
		}
        sb.append("FilterList [").append(m_operator).append("]");
        pw.println(sb.toString());
        Iterator iter = m_filters.iterator();
        while (iter.hasNext()) {
        	Filter f = (Filter) iter.next();
        	f.dump(pw, level + 2);
        }
	}

	public void seal() {
		m_sealed = true;		
	}
	
	public Filter [] getFilters() {
		return (Filter []) m_filters.toArray(new Filter[0]);	
	}

	public int size() {
		return m_filters.size();
	}
	
	public String getOperator() {
		return m_operator;
	}
	
	public boolean isComplexExpression() {
		return isComplexExpression(m_operator);
	}	

	/**
	 * Trimmed and case-insensitive, so "AND" and " or " both count; null or any other operator
	 * gives false.
	 */
	private boolean isComplexExpression(String operator) {
		if (operator == null)
			return false;
		String v = operator.trim().toLowerCase();
		if ("and".equals(v))
			return true;
		if ("or".equals(v))
			return true;
			
		return false;
	}

}
