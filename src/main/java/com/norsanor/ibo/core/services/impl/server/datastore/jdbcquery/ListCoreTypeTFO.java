/*
 * Reads the rows of a forward-only JDBC result set for a query and turns each row into raw results
 * and object ids on demand. Positions only move ahead: maxPos is the position of the last row
 * read, lastFetched and lastFetchedPos keep the most recent answer, and rsCache keeps rows by
 * position and class when caching is on. Caching is on exactly when MappingUtils reports Frim mode
 * for the base class and its candidate classes, because one row then yields a raw result for each
 * candidate class. Rows are pulled through fetchNext, which closes the result set and statement
 * once the last row is read outside Frim mode.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingUtils;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultFieldSegment;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultSetUtilities;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.jdbc.database.DatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListCoreTypeTFO extends AbstractListCore {

	private ResultSetUtilities.RawResultSet lastFetched;

	public ListCoreTypeTFO(ResourceManager rm,
			IQLQuery iqlQuery, ClassMappingService cm, MappingService ms,
			QueryResources resources) {

		this.rm = rm;
		this.iqlQuery = iqlQuery;
		this.cm = cm;
		this.ms = ms;

		this.stmt = resources.getStatement();
		this.rs = resources.getResultSet();
		rfsArray = resources.getResultFieldSegments();
		rsTranslation = resources.getResultSetTranslation();

		rsu = new ResultSetUtilities(rm, ms, ((IntermediateQuery) resources.getLocalQuery()).getSQLNavigationFactory());

		// The candidate classes come from the base class mapping and decide Frim mode below.
		Class[] candidateClasses = MappingUtils.getSafeCandidateClasses(ms
				.getClassMapping(iqlQuery.getFromPart().getBaseClass()));

		if (MappingUtils.isFrimMode(iqlQuery.getFromPart().getBaseClass(),
				candidateClasses)) {
			this.candidateClasses = Arrays.asList(candidateClasses);
			modeFrim = true;
			// subclasses are ordered before their superclasses
			Collections.sort(this.candidateClasses, new Comparator() {

				// For example, with B extending A, compare(B, A) returns -1, so B sorts first;
				// unrelated classes sort deepest first, then by name.
				public int compare(Object o1, Object o2) {
					Class _c1 = (Class) o1;
					Class _c2 = (Class) o2;

					if (_c1.equals(_c2)) {
						return 0;
					} else if (_c2.isAssignableFrom(_c1)) {
						return -1;
					} else if (_c1.isAssignableFrom(_c2)) {
						return 1;
					} else {
						int d = depth(_c2) - depth(_c1);
						return d != 0 ? d : _c1.getName().compareTo(_c2.getName());
					}
				}
			});
		}

		// Caching rows across positions is needed only when one row feeds several classes;
		// otherwise each row is read once and handed out in order.
		this.tfoCoreCache = modeFrim;

		if (D.debugIBO_QUERY_JDBC) {
			D
					.debug("IBO.QUERY.JDBC", "" + this + ".<init> coreCache="
							+ this.tfoCoreCache);
		}
	}

	private int lastFetchedPos = -1;

	private ResourceManager rm;

	private ResultSet rs;

	private Statement stmt;

	private ClassMappingService cm;

	private MappingService ms;

	private IQLQuery iqlQuery;

	public Object getObjectId(int pos) throws SQLException {
		ResultSetUtilities.RawResultSet rawObject = getRawObject(pos);

		if (D.debugIBO_QUERY_JDBC) {
			D.debug("IBO.QUERY.JDBC", "" + this
					+ ".call to ListCoreTypeTFO.getObjectId with " + pos);
			D.debug("IBO.QUERY.JDBC", "" + this + " rawObject is "
					+ rawObject);
			if (rawObject != null) {
				D.debug("IBO.QUERY.JDBC", "" + this
						+ " rawObject class is " + rawObject.getClass());
			}
		}
		if (rawObject != null) {
			// The id is built from the first entry of the raw result using this core's own class
			// mapping.
			return rsu.getObjectId(rawObject.get(0), cm, true);
		} else {
			return null;
		}
	}

	public Object getObjectId(int pos, Class c) throws SQLException {

		// Failures that are not SQLExceptions are wrapped in a SQLException that keeps the
		// original as its cause, so callers see one exception type.
		try {
			ResultSetUtilities.RawResultSet rawObject = getRawObject(pos, c);
			if (rawObject == null) {
				if (rs != null && !rs.isAfterLast())
					return null;
			}
			if (rawObject != null) {

				if (rawObject.size() > 0) {
					ClassMappingService cms = ms.getClassMapping(c);
					Object o;
					// Mappings that inherit fields take their id through getObjectId2, and all
					// other mappings through getObjectId.
					if (cms.isInheritFields()) {
						o = rsu.getObjectId2(rawObject.get(0), cms, false);
					} else {
						o = rsu.getObjectId(rawObject.get(0), cms, false);
					}
					return o;
				}
			}
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex) {
			SQLException sqlEx = new SQLException(ex.toString());
			sqlEx.initCause(ex);
			throw sqlEx;
		}
		return null;
	}

	public ResultSetUtilities.RawResultSet getRawObject(int pos)
			throws SQLException {
		if (D.debugIBO_QUERY_JDBC) {
			D.debug("IBO.QUERY.JDBC", "" + this + ".getRawObject("
					+ pos + ")");
		}
		// Asking twice for the same position returns the remembered result without touching the
		// result set.
		if (lastFetchedPos == pos) {
			return lastFetched;
		}
		lastFetched = null;

		if (D.debugIBO_QUERY_JDBC) {
			D
					.debug("IBO.QUERY.JDBC", "" + this
							+ " first check succeded");
		}
		ResultSetUtilities.RawResultSet retValue = null;

		if (tfoCoreCache) {
			retValue = rsCache.get(pos, iqlQuery.getFromPart().getBaseClass());
		}
		if (D.debugIBO_QUERY_JDBC) {
			if (retValue == null) {
				D.debug("IBO.QUERY.JDBC", "" + this
						+ " fetch next and feed");
			} else {
				D.debug("IBO.QUERY.JDBC", "" + this
						+ " got already a valid retValue for " + pos);
			}
		}
		if (retValue == null) {
			// The loop reads exactly pos - maxPos rows ahead. For example, with maxPos -1 and pos
			// 2 it reads three rows, leaves maxPos at 2 and returns the third row, or null if the
			// rows run out first.
			for (int i = maxPos; i < pos; i++) {
				maxPos++;
				retValue = fetchNext();
				if (retValue == null) {
					break;
				}
				if (tfoCoreCache) {
					rsCache.put(maxPos, iqlQuery.getFromPart().getBaseClass(),
							retValue);
				}
			}
		}
		if (D.debugIBO_QUERY_JDBC) {
			D.debug("IBO.QUERY.JDBC", "" + this
					+ " found no retValue for " + pos);
		}
		lastFetched = retValue;
		lastFetchedPos = pos;
		return retValue;
	}

	public ResultSetUtilities.RawResultSet getRawObject(int pos, Class c)
			throws SQLException {
		if (lastFetchedPos == pos) {

			// The remembered result is reused only when its runtime class is assignable from c.
			if (lastFetched != null && lastFetched.getClass().isAssignableFrom(c)) {
				return lastFetched;
			}
		} else {
			lastFetched = null;
		}

		ResultSetUtilities.RawResultSet retValue = null;

		// The cache is also checked when pos equals the position of the last row read, even when
		// caching is off.
		if (tfoCoreCache || maxPos == pos) {
			retValue = rsCache.get(pos, c);
		}

		if (retValue == null) {
			// This loop reads the same number of rows as the one-argument form, pos - maxPos, and
			// converts each one for class c.
			for (int i = maxPos + 1; i <= pos; i++) {
				maxPos++;
				retValue = fetchNext(c);

				if (retValue == null) {
					break;
				} else if (tfoCoreCache) {
					rsCache.put(maxPos, c, retValue);
				}
			}
		}

		if (lastFetched == null) {
			return retValue;
		}
		// A remembered result at the same position whose class does not match c makes the call
		// return null.
		if (!lastFetched.getClass().isAssignableFrom(c)) {
			if (D.debugIBO_DATASTORE) {
				D.debug("IBO.DATASTORE", lastFetched.getClass()
						+ " is not assignable from " + c);
			}
			return null;
		} else {
			lastFetchedPos = pos;
		}
		return retValue;
	}

	public int size() {
		// The row count is computed once and cached. Any failure caches Integer.MAX_VALUE instead,
		// so size never retries.
		if (size == null) {
			try {
				DatabaseInfo dbInfo = rm.lookupDatabaseInfo(cm
						.getDataSourceName());
				size = new Integer(dbInfo.getResultSetInfo()
						.getRowCount(rs));
			} catch (Exception e) {
				size = new Integer(Integer.MAX_VALUE);
			}
		}
		return size;
	}

	public boolean isClosed() {
		return (rs == null);
	}

	public void close() {
		// Close errors are ignored. Clearing rs makes isClosed report true and makes later
		// fetchNext calls return null.
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException ignoreMe) {
		}
		rs = null;

		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException ignoreMe) {
		}
		stmt = null;

	}


	private Integer size = null;

	private List candidateClasses;

	private boolean modeFrim = false;

	private Map rsTranslation;

	private boolean tfoCoreCache;

	private ResultFieldSegment[] rfsArray;

	private int maxPos = -1;

	private RRSReturnMap rsCache = new RRSReturnMap();

	private boolean firstCall = true;

	private ResultSetUtilities rsu;

	/**
	 * Counts the superclasses up to Object; for example, a direct subclass of Object has depth 1
	 * and Object itself has depth 0.
	 */
	private static int depth(Class c) {
		int d = 0;
		for (Class s = c.getSuperclass(); s != null; s = s.getSuperclass()) {
			d++;
		}
		return d;
	}

	private ResultSetUtilities.RawResultSet fetchNext() throws SQLException {
		return fetchNext(iqlQuery.getFromPart().getBaseClass());
	}

	private ResultSetUtilities.RawResultSet fetchNext(Class c)
			throws SQLException {

		if (rs == null) {
			return null;
		}


		ResultSetUtilities.RRSReturn rrs = null;

		// rs.next() is called here only on the first fetch, to move onto the first row; moving
		// past later rows is left to the ResultSetUtilities calls below.
		if (firstCall) {
			if (!rs.next()) {
				if (D.debugIBO_QUERY_JDBC) {
					D.debug("IBO.QUERY.JDBC", "" + this
							+ " JDBC rs.next() returned null");
				}
				return null;
			}
			firstCall = false;
		}

		ClassMappingService cms = ms.getClassMapping(c);

		if (modeFrim) {


			int pos = maxPos - 1;
			if (pos < 0) {
				pos = 0;
			}

			// one row yields a raw result per candidate class; all are cached
			Map data = rsu.getRawResultSet3(cms, rs, rfsArray,
					candidateClasses, rsTranslation, stmt);
			for (Iterator iter = data.entrySet().iterator(); iter.hasNext();) {

				Map.Entry entry = (Map.Entry) iter.next();

				Class clazz = (Class) entry.getKey();

				ResultSetUtilities.RRSReturn val = (ResultSetUtilities.RRSReturn) entry
						.getValue();
				rsCache.put(maxPos, clazz, val.getRawResultSet());
				// Only the entry for the requested class is returned. If no entry matches, the
				// call returns null, but the other classes stay cached at this position.
				if (c == clazz) {
					rrs = val;
				}
			}

		} else {
			rrs = rsu.getRawResultSet(cm, rs, rfsArray, rsTranslation, stmt);
		}

		// Outside Frim mode the resources are released as soon as the last row has been read, so
		// later reads see a closed core.
		if (!modeFrim && rrs.wasLastEntry()) {

			close();
		}

		if (rrs == null) {
			return null;
		} else {
			return rrs.getRawResultSet();
		}
	}

}
