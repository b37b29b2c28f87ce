/*
 * Renders the FROM list of a query: plain table references first, then left-outer-join chains, all
 * separated by commas. Join segments are built in the constructor from lists of join parts. While
 * they are built, they append their filter values to one shared params list, and
 * getParameterValues returns that list so the caller can bind the values.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql;

import com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0.JDOQL2IQLCompiler;
import com.norsanor.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SQLFromSegment {

	private List localTableReferences = new LinkedList();
	private List joins = new LinkedList();
	private String joinPrefix;
	private String joinSuffix;
	/**
	 * This list is shared with every SQLJoinSegment created here and is filled during
	 * construction, so it is complete once the constructor returns.
	 */
	private List params = new ArrayList();

	public SQLFromSegment(List localTables, List joins, String _joinPrefix, String _joinSuffix) {

		// Handle normal tables
		if (localTables != null) {
			Iterator iter = localTables.iterator();
			while (iter.hasNext()) {
				String val = (String) iter.next();
				localTableReferences.add(new SQLTableReference(val));
			}
		}

		// Handle join segments
		if (joins != null) {
			Iterator iter = joins.iterator();
			while (iter.hasNext()) {
				List joinPart = (List) iter.next();
				// Empty join lists are dropped so they produce no join segment.
				if (joinPart.size() == 0) {
					continue;
				}

				this.joins.add(new SQLJoinSegment(joinPart, params));
			}
		}

		joinPrefix = _joinPrefix;
		joinSuffix = _joinSuffix;
	}

	public String toSQL() {

		String strLocalTables = buildSQLForTableReferences();
		String strJoins = buildSQLForJoins();
		return JDOQL2IQLCompiler.concat(strLocalTables, strJoins, ", ");
	}

	private String buildSQLForTableReferences() {

		StringBuffer sb = new StringBuffer();
		Iterator iter = localTableReferences.iterator();
		while (iter.hasNext()) {
			SQLTableReference tableRef = (SQLTableReference) iter.next();
			String local = tableRef.toSQL();
			// Blank table references are skipped so no stray comma appears.
			if (StringUtils.isEmpty(local)) {
				continue;
			}

			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(local);
		}

		return sb.toString();
	}

	private String buildSQLForJoins() {

		StringBuffer sb = new StringBuffer();

		Iterator iter = joins.iterator();
		while (iter.hasNext()) {
			SQLJoinSegment joinSeg = (SQLJoinSegment) iter.next();
			String local = joinSeg.toSQL();
			if (StringUtils.isEmpty(local)) {
				continue;
			}

			if (sb.length() > 0) {
				sb.append(", ");
			}

			// Prefix and suffix wrap each non-empty join on its own; e.g. '(' and ')' turn joins
			// J1 and J2 into '(J1), (J2)'.
			if (joinPrefix != null) {
				sb.append(joinPrefix);
			}
			sb.append(local);
			if (joinSuffix != null) {
				sb.append(joinSuffix);
			}
		}

		return sb.toString();
	}

	public List getParameterValues() {
		return params;
	}

	public List getJoins() {
		return joins;
	}
}
