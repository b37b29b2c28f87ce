/*
 * Collects the conditions of one query section as an AND-joined SQL fragment without outer
 * parentheses, together with its named parameters and navigation. appendFilter flattens nested
 * FilterParts and single-child and/or lists, and a root part also dissolves AND lists, so its
 * stored filters are the separate conjuncts. Parameters are kept in their own list: appending
 * another FilterPart copies only its filters, and its parameters need addAllParameters. seal makes
 * further appendFilter calls throw, and dump prints the filter tree indented.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.ibo.core.services.datastore.jdbc.NamedParameter;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0.JDOQLEmbeddedLiteral;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FilterPart implements Filter {

	public FilterPart(boolean root) {
		m_sealed = false;
		m_root = root;
	}

	public void seal() {
		m_sealed = true;
	}

	/**
	 * Measures the rendered SQL, so it is zero when there are no filters or every filter renders
	 * blank, even if filterCount is not zero.
	 */
	public int filterLength() {
		return toSQL().trim().length();
	}

	public int filterCount() {
		return m_s.size();
	}

	public void appendFilter(Filter f) {
		if (m_sealed)
			throw new RuntimeException("attempt to change sealed filter part");
		
		if (f == null)
			return;
		
		if (f instanceof FilterPart) {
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
			// A single-child and/or list adds nothing, so its child is appended directly, which
			// also runs the other flattening rules on it.
			if (fl.isComplexExpression() && fl.size() == 1) {
				// in this case lets unwrap inner filter
				Filter [] filters = fl.getFilters();
				if (filters != null) {
					for (int i = 0; i < filters.length; i++) {
						appendFilter(filters[i]);
					}
				}
				return;
			}
			// toSQL already joins a part's filters with AND, so a root part can lift an AND list's
			// members in; non-root parts keep the list and its parentheses.
			if (m_root && "and".equals(fl.getOperator().toLowerCase())) {
				// in this case lets unwrap inner filters
				Filter [] filters = fl.getFilters();
				if (filters != null) {
					for (int i = 0; i < filters.length; i++) {
						appendFilter(filters[i]);
					}
				}
				return;
			}
		}
		
		m_s.add(f);
	}

	/**
	 * Drops every stored filter and keeps only the given one; the parameter list is left
	 * unchanged.
	 */
	public void replaceFilter(Filter newFilter) {
		m_s = new ArrayList<Filter>();
		m_s.add(newFilter);
	}
	
	public String toString() {
		return toSQL();
	}

	public String toSQL() {
		StringBuffer sb = new StringBuffer();
		Iterator iter = m_s.iterator();
		while (iter.hasNext()) {
			Filter f = (Filter) iter.next();
			String fsql = f.toSQL();
			if (fsql.trim().length() == 0)
				continue;

			// The separator depends on the buffer length, so blank filters leave no stray AND: "x
			// = 1", "" and "y = 2" give "x = 1 AND y = 2".
			if (sb.length() > 0)
				sb.append(" AND ");
			sb.append(fsql);
		}
		return sb.toString();
	}

	public Filter[] getFilters() {
		return (Filter[]) m_s.toArray(new Filter[0]);
	}

	public boolean filterIsNull() {
		return m_s == null;
	}

	private List m_s = new LinkedList();
	private List m_p = new ArrayList();
	private IQLNavigation m_navigation;
	private boolean m_sealed;
	private boolean m_root;

	public IQLNavigation getNavigation() {
		return m_navigation;
	}

	public void setNavigation(IQLNavigation navigation) {
		m_navigation = navigation;
	}

	public void addParameter(NamedParameter param) {
		m_p.add(param);
	}

	public void addAllParameters(FilterPart src) {
		m_p.addAll(src.m_p);
	}

	public List getParameters() {
		return m_p;
	}

	/**
	 * Returns null for an empty parameter list rather than throwing, whereas replaceFirstParameter
	 * needs at least one parameter, because List.set fails on an empty list.
	 */
	public NamedParameter getFirstParameter() {
		if (m_p.size() < 1)
			return null;

		return (NamedParameter) m_p.get(0);
	}

	public int parametersLength() {
		return m_p.size();
	}

	public void replaceFirstParameter(NamedParameter newVal) {
		m_p.set(0, newVal);
	}

	/**
	 * True only when there is exactly one parameter, it is a JDOQLEmbeddedLiteral, and its
	 * getJavaType returns null; any other count or parameter type gives false.
	 */
	public boolean isNullOperation() {
		return m_p.size() == 1 &&
				m_p.get(0) instanceof JDOQLEmbeddedLiteral &&
				((JDOQLEmbeddedLiteral) m_p.get(0)).getJavaType() == null;
	}

	public void dump(PrintStream pw, int level) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < level; i++) {
			sb.append(" ");
		}
		sb.append("FilterPart [").append("]");
		pw.println(sb.toString());
		Iterator iter = m_s.iterator();
		while (iter.hasNext()) {
			Filter f = (Filter) iter.next();
			f.dump(pw, level + 2);
		}
	}
}
