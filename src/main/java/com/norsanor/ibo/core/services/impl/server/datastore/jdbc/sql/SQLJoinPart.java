/*
 * Turns one join part into a chain of LEFT OUTER JOIN clauses. The constructor first records table
 * aliases from the table definitions, then walks the filter segments. Reference segments set the
 * order of aliases and the ON conditions between pairs. SQL filter segments are added to the
 * conditions of the pair that reached their alias, and their values go to the shared params list.
 * toSQL then walks the alias sequence pair by pair to render the joins.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.ReferenceFilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.SQLFilterSegment;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.LeftOuterJoinResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SQLJoinPart {

	/**
	 * Aliases in first-seen order from reference segments; toSQL joins each one to the alias
	 * before it.
	 */
	private List sequence = new LinkedList();
	/**
	 * ON conditions keyed by the 'src/tgt' alias pair.
	 */
	private Map segments = new HashMap();
	/**
	 * Maps a target alias to the condition list of the pair that reached it, so later SQL filters
	 * on that alias land in the same list; a later pair reaching the same target replaces the
	 * entry.
	 */
	private Map rightCache = new HashMap();
	/**
	 * Alias to table name, taken from definitions of the form 'table alias'.
	 */
	private Map aliases = new HashMap();

	private void handleTableDef(String value) {
		if (value == null) {
			return;
		}

		// A definition without a space has no alias and is ignored; e.g. 'orders o' maps o to
		// orders.
		int idx = value.indexOf(" ");
		if (idx == -1) {
			return;
		}
		String key = value.substring(0, idx).trim();
		String val = value.substring(idx+1).trim();
		aliases.put(val, key);
	}

	public SQLJoinPart(LeftOuterJoinResolver.JoinPart jp, List params) {
		if (jp != null) {

			String fromTable = jp.getFromTable();
			String toTable   = jp.getToTable();

			handleTableDef(fromTable);
			handleTableDef(toTable);

			Map tempTables = jp.tempTables;
			if (tempTables != null) {
				Iterator iter = tempTables.values().iterator();
				while (iter.hasNext()) {
					String val = (String) iter.next();
					handleTableDef(val);
				}
			}

			List segs = jp.getFilterSegments();
			if (segs != null) {

				List segs2 = new ArrayList(segs);
				Iterator iter = segs2.iterator();
				while (iter.hasNext()) {
					FilterSegment fs = (FilterSegment)iter.next();
					handleFilterSegment(fs, params);
				}
			}
		}
	}

	public String toSQL() {

		StringBuffer sb = new StringBuffer();

		// With fewer than two aliases there is nothing to join and the result is empty.
		if (sequence.size() > 1) {
			Iterator iter = sequence.iterator();
			String start = (String) iter.next();

			String startTable = (String) aliases.get(start);
			sb.append(startTable + " " + start);
			while (iter.hasNext()) {

				String stop = (String) iter.next();

				// Only consecutive pairs are looked up, so the references must form a chain; e.g.
				// references a->b and a->c give sequence a,b,c and need 'b/c', which is absent, so
				// the exception is thrown.
				String key = start + "/" + stop;
				List segs = (List) segments.get(key);
				if (segs == null) {
					throw ExceptionManager.createRuntimeException(
											"IBO.QUERY.JDBC",
											"[IBO#1041]",
											"Unsupported join structure");
				}

				StringBuffer localJoin = new StringBuffer();
				Iterator innerIter = segs.iterator();
				while (innerIter.hasNext()) {
					FilterSegment fs = (FilterSegment) innerIter.next();
					String local = (
								fs.getLeftSide().toString() +
								fs.getOperator().toString() +
								fs.getRightSide().toString()
								).trim();
					// Segments that render as blank text are skipped so no empty AND operand
					// appears.
					if (local.length() == 0) {
						continue;
					}
					if (localJoin.length() > 0) {
						localJoin.append(" AND ");
					}
					localJoin.append(local);
				}

				String stopTable = (String) aliases.get(stop);
				// When no definition named this alias, the table name comes from the first
				// reference segment whose target alias matches.
				if (stopTable == null) {
					stopTable = findMissingAlias(stop);
				}
				sb.append(
							" LEFT OUTER JOIN " +
							stopTable +
							" " +
							stop +
							" ON " +
							localJoin.toString()
							);

				// The stop alias becomes the next start, which links the joins into one chain.
				start = stop;
			}
		}

		return sb.toString();
	}

	private String findMissingAlias(String key) {
		Iterator iter = segments.values().iterator();
		while (iter.hasNext()) {
			Collection items = (Collection) iter.next();
			Iterator innerIter = items.iterator();
			while (innerIter.hasNext()) {
				FilterSegment fs = (FilterSegment) innerIter.next();
				if (fs instanceof ReferenceFilterSegment) {
					ReferenceFilterSegment rfs = (ReferenceFilterSegment) fs;
					if (key.equals(rfs.getTgtTable())) {
						return rfs.getTgtTableName();
					}
				}
			}
		}
		return null;
	}

	private void handleFilterSegment(FilterSegment fs, List params) {
		if (fs == null) {
			return;
		}

		if (fs instanceof ReferenceFilterSegment) {

			ReferenceFilterSegment rfs = (ReferenceFilterSegment) fs;

			String srcTable = rfs.getSrcTable();
			String tgtTable = rfs.getTgtTable();

			if (!sequence.contains(srcTable)) {
				sequence.add(srcTable);
			}
			if (!sequence.contains(tgtTable)) {
				sequence.add(tgtTable);
			}

			String key = srcTable + "/" + tgtTable;
			List values = (List) segments.get(key);
			if (values == null) {
				values = new LinkedList();
				segments.put(key, values);
			}
			values.add(rfs);
			rightCache.put(tgtTable, values);

		} else if (fs instanceof SQLFilterSegment) {
			SQLFilterSegment sqlF = (SQLFilterSegment)fs;
			String alias = sqlF.getAlias();
			// A filter on an alias that no reference has reached yet is left out of every ON
			// clause, and so is its value from params.
			List values = (List) rightCache.get(alias);
			if (values != null) {
				values.add(sqlF);
				FieldSegment fieldSeg = new FieldSegment(
												null, null, null,
												sqlF.getValue(), sqlF.getType());
				params.add(fieldSeg);
			}

		} else {
			// Only reference and SQL filter segments are supported, and any other type stops
			// construction.
			throw new RuntimeException(
							"unxepected filter segment: " +
							fs +
							" / " +
							fs.getClass());
		}
	}
}
