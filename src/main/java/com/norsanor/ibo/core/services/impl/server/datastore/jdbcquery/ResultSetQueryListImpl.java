/*
 * Exposes an open JDBC ResultSet as a read-only List whose elements are Maps from column name to
 * value. get reads forward on demand and caches each row by index, so earlier indexes come from
 * the cache and the result set is never rewound. size is the database's row count when its
 * ResultSetInfo can supply one, otherwise Integer.MAX_VALUE. The list owns the statement, result
 * set and connection from construction; close releases them. The iterators are built on get.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.datastore.jdbc.query.JDBCList;
import com.norsanor.ibo.jdbc.database.DatabaseInfo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;

public class ResultSetQueryListImpl extends AbstractList implements JDBCList {
	
	private Statement stmt;
	
	private ResourceManager.ConnectionResult con;

	private ResultSet _rs;
	
	/**
	 * True when the query ran outside a transaction; on release it causes a commit if the
	 * connection is not truly transactional.
	 */
	private boolean  isNonTransactionalTransactionRunning;
	
	private DatabaseInfo dbInfo;
	
	private int size;
	
	public ResultSetQueryListImpl(DatabaseInfo dbInfo, ResourceManager.ConnectionResult con,
			Statement stmt, ResultSet rs, 
			boolean  isNonTXRunning,
			ConfigurationService configurationService) {
		
		this.con = con;
		this.stmt = stmt;
		this._rs = rs;
		this.isNonTransactionalTransactionRunning = isNonTXRunning;
		this.dbInfo = dbInfo;
		// This must run before size() is read, since it sets size, which becomes maxPos.
		testNonStandardExtension();
		this.maxPos = size();
		this.cs = configurationService;
	}
	
	/** {@inheritDoc} */ 
	public Object get(int pos) {
		Object value = null;
		// maxPos starts at size and drops to the first index with no row once reading hits the
		// end, so later calls beyond it fail at once.
		if (pos > maxPos) {
			throw new NoSuchElementException();
		}
		if (pos > rsPos) {
			// we are adding into the cache
			while (pos > rsPos) {
				rsPos++;
				value = getNextRow();
				if (value == null) {
					maxPos = rsPos;
					throw new NoSuchElementException();
				}
				rsCache.put(new Integer(rsPos), value);
			}
			return value;
		} else {
			// read out
			value = rsCache.get(new Integer(pos));
		}
		return value;
	}
	
	/** {@inheritDoc} */ 
	public int size() {
		return size;
	}
	
	/** {@inheritDoc} */ 
	public boolean isClosed() {
		return (_rs == null);
	}
	
	/** {@inheritDoc} */ 
	public void close() {
		// Each step has its own try so that a failure does not skip the later steps; the fields
		// are then nulled, so a second close does nothing.
		try {
			if (_rs != null) _rs.close();
		} catch (Exception e) {}
		
		try {
			if (stmt != null) stmt.close();
		}  catch (Exception e) {}
		
		try {
			releaseConnection();
		} catch (Exception e) {}
		
		_rs = null;
		stmt = null;
		con = null;
	}

	private Map rsCache = new HashMap();
	private int rsPos = -1;
	private int maxPos;
	private ConfigurationService cs;
	
	private void releaseConnection() {
		
		if (con == null) {
			return;
		}

		try {
			// a non-transactional read on a connection that is not truly
			// transactional is committed here
			if(isNonTransactionalTransactionRunning
					&& !con.isTrulyTransactionalConnection()) {
				// If the commit fails it is reported as IBO#3022, but the finally block still
				// tries to close; close() swallows that error.
				con.getConnection().commit();
			}
		} catch(Exception e) {
			throw ExceptionManager.createRuntimeException(
				"IBO.QUERY.JDBC", "[IBO#3022]", e, null);
		} finally {
			// close the connection unless it is truly transactional or
			// shared non-transactional connections are in use
			try {
				// The connection is closed only when it is neither truly transactional nor shared
				// non-transactional; otherwise it stays open for its owner.
				if (!con.isTrulyTransactionalConnection()
						&& !cs.isUseSharedNTX()) {
					con.getConnection().close();
					if (D.debugIBO_RM_JDBC) {
						D.info("IBO.RM.JDBC", "Connection closed.");
					}
				}
			} catch (SQLException e) {
				if (D.debugIBO_RM_JDBC) {
					D.warn("IBO.RM.JDBC", e.getMessage());
				}
			}
		}
	}
	
	private Map getNextRow() {
		Map columns = new HashMap();
		try {
			// null tells get that no rows are left.
			if (!_rs.next()) {
				return null;
			}
			
			ResultSetMetaData rsmd = _rs.getMetaData();
	
			Object value;
			
			for(int i=1; i<=rsmd.getColumnCount(); i++) {
				value = _rs.getObject(i);
				if (_rs.wasNull()) {
					value = null;
				}
				
				// Keys are column names from the metadata, so when two columns share a name, the
				// later value replaces the earlier one.
				columns.put(rsmd.getColumnName(i), value);
			}
			
			return columns;
		} catch(SQLException e) {
			e.printStackTrace();
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
					"[IBO#3002]", e, "problem fetching row from result set");
		} catch (Exception e) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
					"[IBO#3003]", e, null);
		}
	}

	public Iterator iterator() {
		return new RSItr();
	}
	
	public ListIterator listIterator(int index){
        return new RSListItr(index);
    }
    
    public ListIterator listIterator() {
    	return new RSListItr(0);
    }
    
    private void testNonStandardExtension() {
		size = Integer.MAX_VALUE;
		try {
			// If the row count throws, size stays Integer.MAX_VALUE, which bestSupportRealSize
			// reports as no real size.
			size = dbInfo.getResultSetInfo().getRowCount(_rs);
		} catch (Exception e) {}
	}
    
	
	private class RSItr implements Iterator {
		int cursor = 0;
		int lastRet = -1;

		public boolean hasNext() {
			try {
				// This may read one row ahead and cache it; running past the end turns the
				// NoSuchElementException into false.
				return (get(cursor) != null);
			} catch (NoSuchElementException e) {
				return false;
			}
		}

		public Object next() {
			Object next = get(cursor);
			if (next == null) {
				throw new NoSuchElementException();
			}
			lastRet = cursor++;
			return next;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
	
private class RSListItr extends RSItr implements ListIterator {

	RSListItr(int index) {
		super();
		// The start index is not checked here; get checks it when the iterator is used.
		cursor = index;
	}
	
	public boolean hasPrevious() {
		return cursor != 0;
	}

	public Object previous() {	
		try {
            // Moves back one before reading, so the row returned is the one just before the old
            // cursor; for an index already read it comes from the cache.
            Object previous = get(--cursor);
            lastRet = cursor;
            return previous;
        } catch (IndexOutOfBoundsException e) {
            throw new NoSuchElementException();
        }
    }

    public int nextIndex() {
        return cursor;
    }

    public int previousIndex() {
        return cursor-1;
    }


    public void set(Object o) {
        throw new UnsupportedOperationException();
    }

    public void add(Object o) {
        throw new UnsupportedOperationException();
    }
}

	/** {@inheritDoc} */ 
	public boolean bestSupportRealSize() { 
		// True only when the database supplied a row count.
		return size != Integer.MAX_VALUE;
	}
	
	/** {@inheritDoc} */ 
	public int realSize() throws UnsupportedOperationException { 
		return size;
	}
}
