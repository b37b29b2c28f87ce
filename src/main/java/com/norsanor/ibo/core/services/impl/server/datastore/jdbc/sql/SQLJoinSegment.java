/*
 * Groups the join parts of one join list, building each with the shared params list. It renders
 * them as a comma-separated list and leaves out parts whose SQL is blank, such as parts with fewer
 * than two aliases.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql;

import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.LeftOuterJoinResolver;
import com.norsanor.util.StringUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SQLJoinSegment {

	private List segments = new LinkedList();

	public SQLJoinSegment(List segments, List params) {

		if (segments != null) {
			Iterator iter = segments.iterator();
			while (iter.hasNext()) {
				LeftOuterJoinResolver.JoinPart jp = (LeftOuterJoinResolver.JoinPart) iter.next();
				this.segments.add(new SQLJoinPart(jp, params));
			}
		}
	}

	public String toSQL() {

		StringBuffer sb = new StringBuffer();

		Iterator iter = segments.iterator();
		while (iter.hasNext()) {
			SQLJoinPart jp = (SQLJoinPart) iter.next();
			StringBuffer local = new StringBuffer();
			local.append(jp.toSQL());

			// Trimming makes whitespace-only output count as empty, so it adds no comma.
			String localStr = local.toString().trim();
			if (StringUtils.isEmpty(localStr)) {
				continue;
			}

			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(localStr);
		}

		return sb.toString();
	}
}
